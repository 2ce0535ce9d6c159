/*
 * Clears TimesheetCache.pendingTask when run and yields null, whatever the outcome of the finished
 * task.
 */
package app.account;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class TimesheetCacheClearer implements Continuation {
    @Override
    public Object then(@NonNull Task task) {
        TimesheetCache.pendingTask = null;
        return null;
    }
}
