/*
 * Dialog button handler that sends the timesheet CSV at the given uri through a share chooser. The
 * message text names the timesheet, and the dialog is dismissed afterwards.
 */
package app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import co.privelio.timetracker.R;
import co.privelio.timetracker.TimesheetActivity;

import java.net.URLConnection;
import java.util.Objects;

public class CsvShareDialogListener implements DialogInterface.OnClickListener {
    public final TimesheetActivity activity;
    public final Uri uri;

    public CsvShareDialogListener(TimesheetActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Objects.requireNonNull(activity);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        // reportingMode 4 sends plain "Timesheet". Others use the title, e.g. "Project X -
        // timesheet".
        intent.putExtra("android.intent.extra.TEXT", activity.reportingMode == 4 ? "Timesheet" : activity.projectKey + " - timesheet");
        intent.putExtra("android.intent.extra.STREAM", uri);
        // The read grant lets the chosen app open the content uri passed in EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // SEND carries the file as a stream extra, so only the type is set and not the data uri;
        // the type comes from the fixed name Timesheet.csv.
        intent.setType(URLConnection.guessContentTypeFromName("Timesheet.csv"));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.choose_how_send_or_share_the_file)));
        dialog.dismiss();
    }
}
