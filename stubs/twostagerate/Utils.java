/* Part of the TwoStageRate stand-in (see TwoStageRate): its values in the "TwoStageRate" preferences. */
package twostagerate;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public final class Utils {
    private Utils() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("TwoStageRate", Context.MODE_PRIVATE);
    }

    public static int getIntSystemValue(String key, Context context) {
        return prefs(context).getInt(key, 0);
    }

    public static void setIntSystemValue(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static long getLongSystemValue(String key, Context context) {
        return prefs(context).getLong(key, 0L);
    }

    public static void setLongSystemValue(String key, long value, Context context) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static void setBooleanSystemValue(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    /** The date at midnight, for counting whole days. */
    public static Calendar getDatePart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
