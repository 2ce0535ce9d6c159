package app.data.format;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class Prefs {
    public SharedPreferences prefs;
    public static Prefs instance;
    public Context context;

    public Prefs(Context context)
    {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    /**
     * The first context passed is kept for the life of the process, and later ones are ignored.
     */
    public static Prefs getInstance(Context context) {
        if (instance == null) {
            instance = new Prefs(context);
        }
        return instance;
    }

    public static long getTimeOfDay(Context context, String prefKey, int defHour, int defMinute) {
        return resolveTimeOfDay(context, prefKey, defHour, defMinute, System.currentTimeMillis());
    }

    /**
     * Gets the time of day by extracting the timestamp found in the given preference and applying
     * its time to the provided date
     * @param prefKey Preference to store this information
     * @param defHour Default hour to use if no value exists
     * @param defMinute Default minute to use if no value exists
     * @param timeMillis Timestamp to which time information should be added
     * @return Epoch time representing the timestamp of the day which has been set to the time in
     *  the given preference.
     */
    public static long resolveTimeOfDay(Context context, String prefKey, int defHour, int defMinute, long timeMillis) {
        // The preference holds a full timestamp. Only its hour and minute are placed on
        // timeMillis's day: a stored 2 January 08:30 with 9 March 14:00 gives 9 March 08:30.
        final Calendar calendar = Calendar.getInstance();
        // First apply the default time to the intended day
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, defHour);
        calendar.set(Calendar.MINUTE, defMinute);
        calendar.set(Calendar.SECOND, 0);
        // Now get the complete timestamp and pull the time from it
        final long time = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(prefKey, calendar.getTimeInMillis());
        // Without a stored value, this reads back defHour and defMinute.
        calendar.setTimeInMillis(time);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        // Restore the time to the initial date
        calendar.setTimeInMillis(timeMillis);
        // Seconds and milliseconds come from timeMillis, not from the preference.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns 0 when the key is missing and when prefs is null, so a stored 0 looks unset.
     */
    public long getLong(String key) {
        if (prefs != null)
            return prefs.getLong(key, 0);
        return 0;
    }

    public String getString(String key) {
        if (prefs != null)
            return prefs.getString(key, "");
        return "";
    }

    /**
     * Returns null when prefs is null or the value is another type, such as Integer or Boolean.
     * deflt is returned only for an absent key.
     */
    public String getValueAsString(String key, String deflt) {
        if (prefs == null)
            return null;
        Map<String, ?> items = prefs.getAll();
        if (items.get(key) == null)
            return deflt;
        if (items.get(key).getClass().equals(String.class)) {
            return prefs.getString(key, deflt);
        }
        else if (items.get(key).getClass().equals(Long.class)) {
            long longval = prefs.getLong(key, Long.MIN_VALUE);
            // A stored value equal to the sentinel is reported as deflt.
            if (longval == Long.MIN_VALUE)
                return deflt;
            return String.format(Locale.getDefault(), "%d", longval);
        }
        else if (items.get(key).getClass().equals(Float.class)) {
            float fval = prefs.getFloat(key, Float.MIN_VALUE);
            if (fval == Float.MIN_VALUE)
                return deflt;
            // "%f" prints six decimals in the default locale: 1.5 gives "1.500000".
            return String.format(Locale.getDefault(), "%f", fval);
        }
        return null;
    }

    public void putLong(String key, long value) {
        // apply() updates memory at once and writes to disk in the background without reporting
        // errors.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
