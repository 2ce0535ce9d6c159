/*
 * Dialog button handler that closes the dialog and then opens the app's SettingsActivity with an
 * explicit intent, started from the context given at construction.
 */
package app.data.tracking;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import co.privelio.timetracker.SettingsActivity;

public final class OpenSettingsListener implements DialogInterface.OnClickListener {
    public final Context context;

    public OpenSettingsListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setClass(context, SettingsActivity.class);
        context.startActivity(intent);
    }
}
