package app.account;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Clears the stored write batch when the task succeeds.
 */
public class ResetListenerOnSuccess implements OnSuccessListener<Void> {

	public final DatabaseUtil owner;

	public ResetListenerOnSuccess(DatabaseUtil owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(Void aVoid) {
		// With ResetListenerOnFailure, this leaves batch null once the task finishes either
		// way.
		owner.batch = null;
	}
}
