/*
 * Passes a bulleted line under the LocationReceiveSetup tag to AppHelpers.appendLog, using the
 * owner's context, when adding a location update request fails; the exception itself is not
 * recorded.
 */
package app.data.tracking;

import androidx.annotation.NonNull;

import app.util.AppHelpers;

import com.google.android.gms.tasks.OnFailureListener;

public class LocationFailureListener implements OnFailureListener {
    public final LocationUpdatesStarter owner;

    public LocationFailureListener(LocationUpdatesStarter owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        AppHelpers.appendLog(owner.context, "LocationReceiveSetup",
                             "\u2022 failed to add location update request");
    }
}
