package app.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data.tracking.AppUtils;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

public class UserResolver implements SuccessContinuation {
    public final app.account.AuthManager session;

    public UserResolver(app.account.AuthManager session) {
        this.session = session;
    }

    /**
     * A null result leaves AuthManager.firebaseUser unchanged. The returned task completes with
     * AuthManager.currentUser as it stands after the branch below.
     */
    @Override
    @NonNull
    public Task then(@Nullable Object result) {
        AuthResult firebaseUser = (AuthResult) result;
        if (firebaseUser != null) {
            AuthManager.firebaseUser = firebaseUser.getUser();
        }
        if (AuthManager.currentUser != null) {
            // There's already a user
        } else {
            // No user yet: store the id, create the user and drop the cached sign-in task
            AuthManager.saveUserId(session);
            AuthManager.createUser(session);
            session.cachedSignInTask = null;
        }
        return AppUtils.forResult(AuthManager.currentUser);
    }
}
