package app.data.format;

import android.content.DialogInterface;

public final class FinishClickListener implements DialogInterface.OnClickListener {

    public final c.l.b.e_2 activity;

    public FinishClickListener(c.l.b.e_2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes this activity only; the process keeps running.
        activity.finish();
    }
}
