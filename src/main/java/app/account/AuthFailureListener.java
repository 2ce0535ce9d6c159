/*
 * Logs a failed Play services task's exception and clears the given AuthManager's
 * cachedSignInTask, so that failed task is no longer held there.
 */
package app.account;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public class AuthFailureListener implements OnFailureListener {
    public final AuthManager authManager;

    public AuthFailureListener(AuthManager authManager) {
        this.authManager = authManager;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Log.e("AuthUtil", e.toString());
        authManager.cachedSignInTask = null;
    }
}
