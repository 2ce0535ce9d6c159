/*
 * Turns a sign-in's AuthResult into a task holding the app's User. A present result's Firebase
 * user goes into AuthManager.firebaseUser; without a currentUser, the user id is saved, a user is
 * created and the cached sign-in task is dropped.
 */
package app.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data.tracking.AppUtils;
import co.privelio.timetracker.model.User;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

public class UserResolver implements SuccessContinuation<AuthResult, User> {
    public final AuthManager authManager;

    public UserResolver(AuthManager authManager) {
        this.authManager = authManager;
    }

    @Override
    @NonNull
    public Task<User> then(@Nullable AuthResult authResult) {
        if (authResult != null) {
            AuthManager.firebaseUser = authResult.getUser();
        }
        if (AuthManager.currentUser != null) {
            // There's already a user
        } else {
            // No user yet: store the id, create the user and drop the cached sign-in task
            AuthManager.saveUserId(authManager);
            AuthManager.createUser(authManager);
            authManager.cachedSignInTask = null;
        }
        // The returned task is already complete and holds whatever currentUser is after those
        // calls.
        return AppUtils.forResult(AuthManager.currentUser);
    }
}
