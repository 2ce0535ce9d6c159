/*
 * Passes any failure to DatabaseUtil's error log.
 */
package app.account;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Logs database errors for the block collection.
 */
public class QueryFailureListener implements OnFailureListener {
	public final DatabaseUtil owner;

	public QueryFailureListener(DatabaseUtil owner) {
		this.owner = owner;
	}

	@Override
	public void onFailure(@NonNull Exception e) {
		// Always filed under the BLOCK collection, whichever query this listener was added to.
		owner.logError(DatabaseUtil.Collection.BLOCK, e);
	}
}
