package app;

import android.content.DialogInterface;

import co.privelio.timetracker.TrackedTimesActivity;

/**
 * "Stay ignored": closes the dialog and leaves the place ignored. The activity argument is not
 * kept.
 */
public class StayIgnoredListener implements DialogInterface.OnClickListener {
    public StayIgnoredListener(TrackedTimesActivity trackedTimesActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
