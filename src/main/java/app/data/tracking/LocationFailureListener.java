package app.data.tracking;

import androidx.annotation.NonNull;

import app.util.AppHelpers;

import f.c.a.d.p.d_2;

/**
 * On failure, only appends a line to the app log, with no retry and no user message.
 */
public class LocationFailureListener implements d_2 {
    public final LocationUpdatesStarter owner;

    public LocationFailureListener(LocationUpdatesStarter owner) {
        this.owner = owner;
    }

    @Override
    public void c(@NonNull Exception e) {
        AppHelpers.appendLog(owner.context, "LocationReceiveSetup",
                             "\u2022 failed to add location update request");
    }
}
