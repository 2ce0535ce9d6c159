/*
 * Loads or creates this device's installation record as one chained task. loadInstallation gets or
 * makes the id, fetches its document, and on the executor sets the static installation. It then
 * runs AdvertisingIdTask and passes the holder to InstallationIdCallback. installation stays null
 * until the fetch step of the first call has run, so it is only certain to be set after the
 * returned task completes.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.data.tracking.AppUtils;
import co.privelio.timetracker.model.Installation;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The installation record of this device: its id is kept in the preferences, the record is read
 * back or made anew, and written with the advertising id.
 */
public class InstallationManager {
    /**
     * A single thread, so the fetch continuation, the advertising-id task and the callback run one
     * after another, off the main thread.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static Installation installation;
    public static SharedPreferences prefs;

    /**
     * The installation id, for the continuation that writes the record.
     */
    public static class Holder {
        public final String installationId;

        public Holder(String installationId) {
            this.installationId = installationId;
        }
    }

    public static Task<Object> loadInstallation(Context context) {
        prefs = context.getSharedPreferences("DBPrefs", Context.MODE_PRIVATE);
        String id = prefs.getString("installation_id", null);
        // First launch: a new document id is made and saved, so later launches look up the same
        // record.
        if (id == null) {
            id = DatabaseUtil.instance.generateDocumentId(DatabaseUtil.Collection.INSTALLATION);
            prefs.edit().putString("installation_id", id).apply();
        }
        // Carries the id into the continuation and on to InstallationIdCallback.
        final Holder holder = new Holder(id);
        return DatabaseUtil.instance.fetchDocument(DatabaseUtil.Collection.INSTALLATION, id)
                .continueWithTask(executor, new Continuation<DocumentSnapshot, Task<Object>>() {
                    @Override
                    public Task<Object> then(@NonNull Task<DocumentSnapshot> task) {
                        // A failed read counts as a missing record, so a new installation is made
                        // with the current user id.
                        Installation found = task.isSuccessful() && task.getResult().exists()
                                ? task.getResult().toObject(Installation.class) : null;
                        if (found != null) {
                            found.updateVersionProps();
                            found.updateLastSeen();
                            installation = found;
                        } else {
                            installation = Installation.makeInstallation(holder.installationId, AuthManager.instance.getUserId());
                        }
                        return AppUtils.call(executor, new AdvertisingIdTask())
                                .continueWith(executor, new InstallationIdCallback(holder));
                    }
                });
    }
}
