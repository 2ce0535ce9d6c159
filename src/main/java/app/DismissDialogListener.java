/*
 * Dialog button handler that only dismisses the dialog; the activity passed to the constructor is
 * not kept.
 */
package app;

import android.content.DialogInterface;

import co.privelio.timetracker.TrackedTimesActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener(TrackedTimesActivity trackedTimesActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
