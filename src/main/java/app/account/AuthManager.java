/*
 * Keeps the signed-in Firebase user and the app's User record in static fields, and resolves that
 * User through a chain of Play services tasks. A listener registered by the constructor keeps
 * firebaseUser and authInitialized current. fetchUser reads them to choose between waiting for
 * auth, loading the user document, signing in with the last Google account, or signing in
 * anonymously. Loaded or created users pass through userLoader, and changes are written back with
 * saveUser. Most background steps run on the single-thread executor, so they run one at a time in
 * submission order.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.Constants;
import app.data.tracking.AppUtils;

import co.privelio.timetracker.App;
import co.privelio.timetracker.model.User;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AuthManager {
    /**
     * Created when the class loads, so the auth listener is registered as soon as AuthManager is
     * first used.
     */
    public static final AuthManager instance = new AuthManager();
    /**
     * One worker thread: continuations queued here run strictly one after another, and the poll in
     * waitForAuthInit holds the thread for up to nine seconds while it sleeps.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Static, so it is shared by every AuthManager and read directly by LogoutTask and
     * GoogleLinkContinuation. It is null until a User is loaded or created, and set back to null
     * on logout.
     */
    public static User currentUser = null;
    public static FirebaseUser firebaseUser = null;
    /**
     * Stays false until the auth listener first fires; while it is false, fetchUser defers to
     * waitForAuthInit.
     */
    public static boolean authInitialized = false;
    // state
    public Task<User> cachedSignInTask = null;
    /**
     * Shared by concurrent waitForAuthInit callers, and cleared when that wait finishes.
     */
    public Task<User> cachedLoadTask = null;
    // set once fetchUser has waited for auth to restore the stored user id
    public boolean restoreWaited = false;


    /**
     * An already loaded currentUser wins over the snapshot. An existing document is deserialized
     * and, if its email is empty, filled from the last Google account and saved. A missing or null
     * snapshot makes a new User through createUser. It runs on the executor through onSuccessTask,
     * so a failed fetch never reaches it.
     */
    public SuccessContinuation<DocumentSnapshot, User> userLoader = new SuccessContinuation<DocumentSnapshot, User>() {
        @NonNull
        @Override
        public Task<User> then(@Nullable final DocumentSnapshot snapshot) throws Exception {
            Task<User> task;
            if (currentUser != null) {
                task = AppUtils.forResult(currentUser);
            } else if (snapshot != null && snapshot.exists()) {
                currentUser = snapshot.toObject(User.class);
                if (currentUser == null) {
                    // A document that exists but deserializes to null fails the returned task
                    // rather than having a new user written over it.
                    throw new Exception("Failed to fetch current user from DB");
                } else {
                    FirebaseCrashlytics.getInstance().setCustomKey("user", currentUser.getId());
                    FirebaseCrashlytics.getInstance().setUserId(currentUser.getId());
                    Log.d("AuthUtil", "found and loaded user in db, id:" + currentUser.getId());
                }
                if (currentUser != null && (currentUser.getEmail() == null || currentUser.getEmail().equals(""))) {
                    // Failures here are only printed, so a missing email never fails loading the
                    // user.
                    try {
                        GoogleSignInAccount account = AppUtils.getLastSignedInAccount(App.context);
                        if (account != null) {
                            String email = account.getEmail();
                            if (email != null && !email.equals("")) {
                                currentUser.setEmail(account.getEmail());
                                saveUser();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                task = AppUtils.forResult(currentUser);
            } else {
                // need to create new user
                Log.d("AuthUtil", "did not find user in DB, creating new");
                // createUser dereferences firebaseUser; both callers of userLoader read
                // firebaseUser.getUid() before fetching.
                createUser(AuthManager.this);
                task = AppUtils.forResult(currentUser);
            }
            return task;
        }
    };


    public AuthManager() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Firebase also invokes this right after registration, so authInitialized becomes true
        // even when nobody is signed in.
        FirebaseAuth.AuthStateListener listener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                authInitialized = true;
                firebaseUser = firebaseAuth.getCurrentUser();
            }
        };
        auth.addAuthStateListener(listener);
    }

    /**
     * Records the first uid seen on this device under user_id in DBPrefs. A later, different uid
     * is only logged and reported, so the stored id keeps its first value; case is ignored in the
     * comparison. firebaseUser must be non-null.
     */
    public static void saveUserId(AuthManager authManager) {
        Log.d("AuthUtil", "\u2022\u2022\u2022 encountered user with id: " + firebaseUser.getUid());
        SharedPreferences prefs = App.context.getSharedPreferences("DBPrefs", Context.MODE_PRIVATE);
        String currentId = prefs.getString("user_id", null);
        if (currentId == null) {
            prefs.edit().putString("user_id", firebaseUser.getUid()).apply();
        } else if (!currentId.equalsIgnoreCase(firebaseUser.getUid())) {
            Log.e("AuthUtil", "Old user id: " + currentId + " does not match newly logged in id: " + firebaseUser.getUid());
            FirebaseCrashlytics.getInstance().recordException(new Exception("Old user id: " + currentId + " does not match newly logged in id: " + firebaseUser.getUid()));

        }
    }

    /**
     * Replaces currentUser with a fresh User for the current Firebase uid, tags crash reports with
     * its id and writes it to the database. firebaseUser must be non-null.
     */
    public static void createUser(AuthManager authManager) {
        // need to create new user
        currentUser = User.makeUser(firebaseUser.getUid());
        Log.d("AuthUtil", "creating user with id:" + currentUser.getId());
        FirebaseCrashlytics.getInstance().setCustomKey("user", currentUser.getId());
        FirebaseCrashlytics.getInstance().setUserId(currentUser.getId());
        authManager.saveUser();
    }

    /**
     * With updateLocalPrefs, the pair is first stored as the local defaults. A null or empty name
     * only stores the rate. A named project goes onto the User and is saved, and the user is
     * loaded first when none is in memory. Example: ("", 25.0, false) writes default_hourly_rate
     * "25.0" and leaves the User unchanged.
     */
    public void setDefaultProject(final String projectName, final Double rate,
                                  boolean updateLocalPrefs) {
        if (updateLocalPrefs) {
            SharedPreferences pref =
                    PreferenceManager.getDefaultSharedPreferences(App.context);
            pref.edit().
                    putString("default_hourly_rate", Double.toString(rate))
                    .putString("default_project", projectName)
                    .apply();
        }

        if (projectName == null || projectName.isEmpty()) {
            SharedPreferences pref =
                    PreferenceManager.getDefaultSharedPreferences(App.context);
            pref.edit()
                    .putString("default_hourly_rate", Double.toString(rate))
                    .apply();
        } else {
            if (isSignedIn() && currentUser != null) {
                currentUser.addProject(projectName, rate);
                saveUser();
            } else {
                // continueWith without an executor runs the callback on the main thread; a failed
                // fetch leaves the project unsaved.
                fetchUser().continueWith(new Continuation<User, Void>() {
                    @Override
                    public Void then(@NonNull Task<User> task) {
                        if (task.isSuccessful()) {
                            currentUser.addProject(projectName, rate);
                            saveUser();
                        }
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Order: wait for auth init; if signed in, use the cached user or the database user; otherwise
     * use the last Google account; otherwise wait once for restore if an id was stored; otherwise
     * sign in anonymously.
     */
    public final Task<User> fetchUser() {
        // Before the listener first fires, a null firebaseUser does not yet mean signed out, so
        // the whole decision waits.
        if (!authInitialized) {
            return waitForAuthInit();
        }
        if (isSignedIn()) {
            if (currentUser != null) {
                return AppUtils.forResult(currentUser);
            }
            // With onSuccessTask, a failed fetch fails the returned task without calling
            // userLoader.
            return DatabaseUtil.instance.fetchDocument(DatabaseUtil.Collection.USER, firebaseUser.getUid())
                    .onSuccessTask(executor, userLoader);
        } else {
            // get last signed in account
            GoogleSignInAccount account = AppUtils.getLastSignedInAccount(App.context);

            if (account != null) {
                // The check fails 300 seconds before the account's expiry time.
                if (account.isExpired()) {
                    Log.e("AuthUtil", "Google account is expired.");
                    return AppUtils.forException(new GoogleAuthException());
                } else {
                    return signInWithGoogle(account);
                }
            }

            // a user signed in before, wait once for auth to restore it; after that, sign in anew
            if (!restoreWaited && App.context.getSharedPreferences("DBPrefs", Context.MODE_PRIVATE).getString("user_id", null) != null) {
                // Set before waiting, because waitForAuthInit ends by calling fetchUser again.
                // Without the flag, a still signed-out state would loop back here instead of going
                // on to anonymous sign-in.
                restoreWaited = true;
                return waitForAuthInit();
            }

            Task task;
            // The lock stops concurrent callers from starting two anonymous sign-ins; while
            // cachedSignInTask is set, each caller gets that same task.
            synchronized (this) {
                task = cachedSignInTask;
                if (task == null) {
                    // UserResolver runs on the executor only after sign-in succeeds. The failure
                    // listener runs on the main thread and sees a failure of either the sign-in or
                    // UserResolver.
                    task = FirebaseAuth.getInstance().signInAnonymously().onSuccessTask(executor, new UserResolver(this));
                    task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new AuthFailureListener(this));
                    cachedSignInTask = task;
                }
            }
            return task;
        }
    }

    /**
     * The method is synchronized together with the cachedLoadTask check, so concurrent callers
     * share one wait.
     */
    public final synchronized Task<User> waitForAuthInit() {
        Task<User> task = cachedLoadTask;
        if (task != null) {
            return task;
        }
        return cachedLoadTask = AppUtils.call(executor, new Callable() {
            @Override
            public Object call() {
                // poll once a second until auth reports its state
                for (int i = 0; i < 9; i++) {
                    // Example: if the listener fires 2.5 s in, the check after the third sleep
                    // breaks out at about 3 s. If it never fires, the loop ends after nine sleeps,
                    // about 9 s.
                    SystemClock.sleep(DateUtils.SECOND_IN_MILLIS);
                    if (authInitialized) {
                        break;
                    }
                }
                return null;
            }
        }).continueWithTask(executor, new Continuation() {
            @Override
            public Object then(@NonNull Task task) throws Exception {
                // Cleared before retrying or failing, so a later call starts a fresh wait instead of
                // reusing this finished task.
                AuthManager.this.cachedLoadTask = null;
                // On timeout the task fails. Otherwise fetchUser re-runs the decision, and its
                // task becomes this task's result, so callers get the User rather than null.
                if (!authInitialized) {
                    throw new Exception("Firebase auth not initialized after 9 seconds");
                }
                return fetchUser();
            }
        });
    }

    @Nullable
    public String getUserId() {
        if (currentUser != null) {
            return currentUser.getId();
        }
        return null;
    }

    /**
     * Unlike fetchUser, this does not check sign-in state when a User is already in memory.
     */
    public Task<User> getUser() {
        if (currentUser == null) {
            return fetchUser();
        }
        return AppUtils.forResult(currentUser);
    }

    /**
     * A missing key parses the default "10.0" to 10.0. An unparsable stored string such as "abc"
     * is reported and replaced by Constants.DEFAULT_HOURLY_RATE.
     */
    public Double getDefaultHourlyRate() {
        Double rate;
        try {
            rate = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(App.context)
                    .getString("default_hourly_rate", "10.0"));
        } catch (NumberFormatException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            rate = Constants.DEFAULT_HOURLY_RATE;
        }
        return rate;
    }

    public String getDefaultProject() {
        return PreferenceManager.getDefaultSharedPreferences(App.context).getString("default_project", "");
    }

    /**
     * A project's own rate wins when its name is in the projects map. An empty name, an unknown
     * name or no loaded user falls back to the default rate.
     */
    public Double getHourlyRate(String projectName) {
        Double rate = getDefaultHourlyRate();
        if (projectName != null && !projectName.isEmpty()) {
            Map<String, Double> projects = getProjects();
            if (projects.containsKey(projectName)) {
                return projects.get(projectName);
            }
        }
        return rate;
    }

    /**
     * Without a signed-in, loaded user, this reports the call, starts fetchUser without waiting
     * for it and returns an empty map.
     */
    public Map<String, Double> getProjects() {
        if (isSignedIn() && currentUser != null) {
            return currentUser.getProjects();
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception("Attempted to fetch projects with signed out user"));
        fetchUser();
        return new HashMap<>();
    }

    public boolean isAnonymous() {
        // The static is read once, so the null check and the call use the same object even if the
        // listener replaces it meanwhile.
        FirebaseUser user = firebaseUser;
        return user != null && user.isAnonymous();
    }

    /**
     * This depends only on the listener's copy of the user. It is false before auth initializes,
     * and true even when currentUser is not loaded yet.
     */
    public boolean isSignedIn() {
        return firebaseUser != null;
    }

    /**
     * Writes the whole User under its own id; with no user in memory, it only reports the attempt.
     */
    public final void saveUser() {
        if (currentUser == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("trying to save non existing user"));
            return;
        }
        DatabaseUtil.instance.setDocument(DatabaseUtil.Collection.USER, currentUser.getId(), currentUser);
    }

    /**
     * Signs out first, then signs in with the account's ID token, loads or creates the User
     * through userLoader, and finally yields StartUpHelper.bootstrap(). continueWithTask runs each
     * step when the previous one completes, whether it succeeded or not, so failures are passed on
     * by rethrowing them.
     */
    public Task<User> signInWithGoogle(@NonNull final GoogleSignInAccount account) {
        return AppUtils.call(executor, new LogoutTask(this)).continueWithTask(executor, new Continuation() {
            @Override
            public Object then(@NonNull Task task) {
                // Runs whether or not the logout task succeeded.
                return FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null));
            }
        }).continueWithTask(executor, new Continuation() {
            @Override
            public Object then(@NonNull Task task) throws Exception {
                Task result;
                if (task.isSuccessful()) {
                    Log.d("AuthUtil", "signInWithCredential:success");
                    // Set at once instead of waiting for the listener, because saveUserId and the
                    // fetch below both read it.
                    firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                    saveUserId(AuthManager.this);
                    // LogoutTask cleared currentUser, so userLoader loads this account's document
                    // instead of returning the previous User.
                    result = DatabaseUtil.instance.fetchDocument(DatabaseUtil.Collection.USER, firebaseUser.getUid())
                            .onSuccessTask(executor, userLoader);
                } else {
                    FirebaseCrashlytics.getInstance().recordException(task.getException());
                    Log.w("AuthUtil", "signInWithCredential:failure", task.getException());
                    if (task.getException() != null) {
                        throw task.getException();
                    }
                    result = null;
                }
                return result;
            }
        }).continueWithTask(executor, new Continuation() {
            @Override
            public Object then(@NonNull Task task) throws Exception {
                // Passes a sign-in or user-load failure on to the caller, so bootstrap runs only
                // after the User is resolved.
                if (task.getException() != null) {
                    throw task.getException();
                }
                return StartUpHelper.bootstrap();
            }
        });
    }
}
