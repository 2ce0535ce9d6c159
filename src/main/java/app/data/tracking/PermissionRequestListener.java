/*
 * Positive-button handler for the permission explanation dialog. It closes the dialog, asks for
 * the location and activity permissions that tracking needs, and logs a one-time event. The stored
 * context is cast to Activity, so it must be one or the cast throws.
 */
package app.data.tracking;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import app.util.AppHelpers;

public  class PermissionRequestListener implements DialogInterface.OnClickListener {
    public final Context context;

    public PermissionRequestListener(TrackingScheduler trackingScheduler, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // This request code is passed to requestPermissions, and the activity's permission result
        // callback receives the same value.
        int PERMISSION_ALL = 111;
        // Background location is a separate permission from Android 10 (Q) on, so it is added to
        // the request only there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions((Activity)this.context, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION}, PERMISSION_ALL);
        } else {
            ActivityCompat.requestPermissions((Activity)this.context, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, PERMISSION_ALL);
        }
        AppHelpers.logOneTimeEvent(this.context, "permission_requested");
    }
}
