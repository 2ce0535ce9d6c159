package app.account;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Reports the failure and clears the stored write batch.
 */
public class ResetListenerOnFailure implements OnFailureListener {

	public final DatabaseUtil owner;

	public ResetListenerOnFailure(DatabaseUtil owner) {
		this.owner = owner;
	}

	@Override
	public void onFailure(@NonNull Exception e) {
		// The failure is reported before the batch is cleared.
		FirebaseCrashlytics.getInstance().recordException(e);
		// Cleared on failure as well as on success, so batch is null once the task has
		// finished.
		owner.batch = null;
	}
}
