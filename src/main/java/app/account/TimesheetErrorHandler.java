/*
 * Failure listener that passes any exception from a timesheet task to the owner's logError under
 * the TIMESHEET collection.
 */
package app.account;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Logs database errors for the timesheet collection.
 */
public class TimesheetErrorHandler implements OnFailureListener {

	public final DatabaseUtil owner;

	public TimesheetErrorHandler(DatabaseUtil owner) {
		this.owner = owner;
	}

	@Override
	public void onFailure(@NonNull Exception e) {
		owner.logError(DatabaseUtil.Collection.TIMESHEET, e);
	}
}
