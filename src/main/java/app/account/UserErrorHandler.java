/*
 * Failure listener that passes any exception from a user task to the owner's logError under the
 * USER collection.
 */
package app.account;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Logs database errors for the user collection.
 */
public class UserErrorHandler implements OnFailureListener {

	public final DatabaseUtil owner;

	public UserErrorHandler(DatabaseUtil owner) {
		this.owner = owner;
	}

	@Override
	public void onFailure(@NonNull Exception e) {
		owner.logError(DatabaseUtil.Collection.USER, e);
	}
}
