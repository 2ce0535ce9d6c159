package app.account;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Logs a failed timesheet fetch and reports the exception. The fetcher argument is not kept.
 */
public class TimesheetFailureListener implements f.c.a.d.p.d_2 {
    public TimesheetFailureListener(TimesheetCache.Fetcher fetcher) {
    }

    @Override
    public void c(@NonNull Exception exception) {
        Log.d("TimesheetUtil", "failed to fetch timesheets");
        Log.d("TimesheetUtil", exception.toString());
        f.c.c.o.e_2.a().b(exception);
    }
}
