package app.account;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Loads the timesheets once the previous task is done, ignoring its result.
 */
public final class EmptyResultContinuation implements Continuation {
	@Override
	public Object then(@NonNull Task task) {
		// The previous task is ignored, so its outcome never reaches the returned task.
		return TimesheetCache.loadTimesheets();
	}
}
