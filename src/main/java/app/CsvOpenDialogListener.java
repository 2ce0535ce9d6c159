/*
 * Dialog button handler that opens the timesheet CSV at the given uri in a viewer the user picks
 * from a chooser, then dismisses the dialog.
 */
package app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import co.privelio.timetracker.R;
import co.privelio.timetracker.TimesheetActivity;

import java.net.URLConnection;
import java.util.Objects;

public class CsvOpenDialogListener implements DialogInterface.OnClickListener {
    public final TimesheetActivity activity;
    public final Uri uri;

    public CsvOpenDialogListener(TimesheetActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Objects.requireNonNull(activity);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.putExtra("android.intent.extra.STREAM", uri);
        // Without the read grant, the receiving app could not open the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The MIME type is guessed from the fixed name Timesheet.csv and not from the uri, so it
        // is the same for every file.
        intent.setDataAndType(uri, URLConnection.guessContentTypeFromName("Timesheet.csv"));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.choose_how_to_open_the_file)));
        dialog.dismiss();
    }
}
