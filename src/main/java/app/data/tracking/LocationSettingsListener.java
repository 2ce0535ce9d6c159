/*
 * Dialog button handler that closes the dialog and then opens the system screen for
 * location-source settings, launching it from the context given at construction rather than from
 * the dialog.
 */
package app.data.tracking;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class LocationSettingsListener implements DialogInterface.OnClickListener {
    public final Context context;

    public LocationSettingsListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
