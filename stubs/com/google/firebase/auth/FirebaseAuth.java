// Stand-in for Firebase Auth, which no registry serves: users and Google links live in the app's SharedPreferences.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static final String PREFS_NAME = "firebase_auth_stand_in";
    private static final String KEY_UID = "current_uid";
    private static final String KEY_ANONYMOUS = "current_anonymous";
    // Followed by the id token: maps a Google account to the uid it is linked to.
    private static final String KEY_GOOGLE_LINK = "google_link:";
    private static final String UID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int UID_LENGTH = 28;

    private static FirebaseAuth instance;

    private final SharedPreferences prefs;
    private final SecureRandom random = new SecureRandom();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FirebaseUser currentUser;

    private FirebaseAuth(SharedPreferences prefs) {
        this.prefs = prefs;
        String uid = prefs.getString(KEY_UID, null);
        if (uid != null) {
            currentUser = new FirebaseUser(this, uid, prefs.getBoolean(KEY_ANONYMOUS, false));
        }
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            Application app = ActivityThread.currentApplication();
            if (app == null) {
                throw new IllegalStateException("FirebaseAuth stand-in needs a running application");
            }
            instance = new FirebaseAuth(app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
        }
        return instance;
    }

    public void addAuthStateListener(@NonNull final AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user;
        synchronized (this) {
            user = new FirebaseUser(this, newUid(), true);
            setCurrentUser(user);
        }
        notifyListeners();
        // The Task is already complete when returned and nothing reaches a server, whereas
        // Firebase's signInAnonymously finishes asynchronously after its backend creates the
        // account.
        return Tasks.forResult(result(user));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseAuthException invalid = checkCredential(credential);
        if (invalid != null) {
            return Tasks.forException(invalid);
        }
        FirebaseUser user;
        synchronized (this) {
            // The id token is only a lookup key and is never verified, whereas Firebase checks it
            // with its backend; a token not seen before gets a new uid and is linked to it.
            String linkedUid = prefs.getString(KEY_GOOGLE_LINK + credential.idToken, null);
            if (linkedUid != null) {
                user = new FirebaseUser(this, linkedUid, false);
            } else {
                user = new FirebaseUser(this, newUid(), false);
                prefs.edit().putString(KEY_GOOGLE_LINK + credential.idToken, user.getUid()).apply();
            }
            setCurrentUser(user);
        }
        notifyListeners();
        return Tasks.forResult(result(user));
    }

    public void signOut() {
        synchronized (this) {
            currentUser = null;
            prefs.edit().remove(KEY_UID).remove(KEY_ANONYMOUS).apply();
        }
        notifyListeners();
    }

    // Called by FirebaseUser.linkWithCredential.
    Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        FirebaseAuthException invalid = checkCredential(credential);
        if (invalid != null) {
            return Tasks.forException(invalid);
        }
        synchronized (this) {
            String key = KEY_GOOGLE_LINK + credential.idToken;
            String linkedUid = prefs.getString(key, null);
            // Linking the same token to the same user again succeeds, and one user can link
            // several tokens; Firebase's linkWithCredential fails when the user already has a
            // Google provider linked.
            if (linkedUid != null && !linkedUid.equals(user.getUid())) {
                return Tasks.forException(new FirebaseAuthUserCollisionException(
                        "ERROR_CREDENTIAL_ALREADY_IN_USE",
                        "This credential is already associated with a different user account."));
            }
            SharedPreferences.Editor editor = prefs.edit().putString(key, user.getUid());
            user.anonymous = false;
            if (currentUser != null && currentUser.getUid().equals(user.getUid())) {
                currentUser.anonymous = false;
                editor.putBoolean(KEY_ANONYMOUS, false);
            }
            editor.apply();
        }
        return Tasks.forResult(result(user));
    }

    private static FirebaseAuthException checkCredential(AuthCredential credential) {
        if (credential == null || credential.idToken == null || credential.idToken.isEmpty()) {
            return new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                    "The credential has no Google id token.");
        }
        return null;
    }

    // Caller holds the lock.
    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        prefs.edit()
                .putString(KEY_UID, user.getUid())
                .putBoolean(KEY_ANONYMOUS, user.isAnonymous())
                .apply();
    }

    private String newUid() {
        StringBuilder uid = new StringBuilder(UID_LENGTH);
        for (int i = 0; i < UID_LENGTH; i++) {
            uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        }
        return uid.toString();
    }

    private void notifyListeners() {
        for (final AuthStateListener listener : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            });
        }
    }

    private static AuthResult result(final FirebaseUser user) {
        return new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        };
    }
}
