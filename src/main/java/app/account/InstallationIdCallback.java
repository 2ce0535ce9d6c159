/*
 * Writes the advertising id lookup's outcome into the installation document. A failure is only
 * reported, and a success sets ad_id. Either way, the installation is written under
 * holder.installationId and returned, so InstallationManager.installation must be non-null.
 */
package app.account;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class InstallationIdCallback implements Continuation<String, Object> {
    public final InstallationManager.Holder holder;

    public InstallationIdCallback(InstallationManager.Holder holder) {
        this.holder = holder;
    }

    @Override
    public Object then(@NonNull Task<String> task) {
        if (task.getException() != null) {
            FirebaseCrashlytics.getInstance().recordException(task.getException());
        } else {
            InstallationManager.installation.setAd_id(task.getResult());
        }

        DatabaseUtil.instance.setDocument(DatabaseUtil.Collection.INSTALLATION, holder.installationId, InstallationManager.installation);
        return InstallationManager.installation;
    }
}
