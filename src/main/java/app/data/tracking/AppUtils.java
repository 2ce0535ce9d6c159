package app.data.tracking;

import android.content.Context;

import androidx.room.TypeConverter;

import app.data.tracking.remote.LocalLocation;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Static helpers shared by the account and tracking code: Tasks and the signed-in Google account.
 */
public class AppUtils {

    public static <T> Task<T> forResult(T result) {
        return Tasks.forResult(result);
    }

    public static <T> Task<T> forException(Exception exception) {
        return Tasks.forException(exception);
    }

    public static <T> Task<T> call(Executor executor, Callable<T> callable) {
        return Tasks.call(executor, callable);
    }

    public static Task<Void> whenAll(Task<?>... tasks) {
        return Tasks.whenAll(tasks);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    @TypeConverter
    public static Integer fromMarkType(LocalLocation.MarkType markType) {
        return markType == null ? null : markType.code;
    }

    @TypeConverter
    public static LocalLocation.MarkType toMarkType(Integer code) {
        if (code == null) {
            return null;
        }
        for (LocalLocation.MarkType markType : LocalLocation.MarkType.values()) {
            if (markType.code == code) {
                return markType;
            }
        }
        return null;
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Date toDate(Long millis) {
        return millis == null ? null : new Date(millis);
    }
}
