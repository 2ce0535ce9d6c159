/*
 * When a Firebase user is set, signs out and resets the per-user state held in statics and
 * preferences. With no user, it does nothing and returns null.
 */
package app.account;

import android.content.Context;
import android.util.Log;

import app.data.tracking.AppUtils;
import app.data.tracking.remote.DeleteAllLocationsTask;
import app.data.tracking.remote.LocationRepository;

import co.privelio.timetracker.App;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class LogoutTask implements Callable {
    public LogoutTask(AuthManager authManager) {}

    @Override
    public Object call() {
        if (AuthManager.firebaseUser != null) {
            // currentUser must be non-null whenever firebaseUser is, because its id is read here.
            Log.d("AuthUtil", "\u2022\u2022\u2022 logging out of user with id: " + AuthManager.currentUser.getId());
            FirebaseAuth.getInstance().signOut();

            LocationRepository repository = LocationRepository.getInstance(App.context);
            // Location deletion is only started on the repository's executor; call() does not wait
            // for it.
            AppUtils.call(LocationRepository.executor, new DeleteAllLocationsTask(repository));
            InstallationManager.installation = null;
            InstallationManager.prefs.edit().remove("installation_id").apply();

            BlockRepository.blocksLoaded = false;
            BlockRepository.blocks = new ArrayList<>();
            // postValue is used so observers receive the emptied lists even when this runs on a
            // worker thread, as it does from signInWithGoogle.
            BlockRepository.blocksLiveData.postValue(BlockRepository.blocks);

            TimesheetCache.loaded = false;
            TimesheetCache.timesheetsByProject = new HashMap<>();
            TimesheetCache.timesheetsLive.postValue(new ArrayList<>(TimesheetCache.timesheetsByProject.values()));

            // update user data
            AuthManager.firebaseUser = null;
            // Nulling both statics makes isSignedIn false, so userLoader loads a User instead of
            // reusing one. Removing user_id below keeps fetchUser from waiting for a restore and
            // lets saveUserId store the next uid.
            AuthManager.currentUser = null;
            // remove id
            App.context
                    .getSharedPreferences("DBPrefs", Context.MODE_PRIVATE)
                    .edit()
                    .remove("user_id")
                    .apply();
        }
        return null;
    }
}
