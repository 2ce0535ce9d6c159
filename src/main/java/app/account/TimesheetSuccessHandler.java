package app.account;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data.tracking.AppUtils;
import co.privelio.timetracker.model.Timesheet;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fills timesheetsByProject from the snapshot, keyed by project. A later timesheet with the same
 * project replaces the earlier one. A null or empty snapshot changes nothing, leaves loaded unset
 * and resolves with null.
 */
public class TimesheetSuccessHandler implements f.c.a.d.p.f_2 {
    public TimesheetSuccessHandler(TimesheetCache.Fetcher fetcher) {
    }

    @Override
    @NonNull
    public f.c.a.d.p.g_2 a(@Nullable Object obj) {
        f.c.a.d.p.g_2 result;
        f.c.c.u.s snapshot = (f.c.c.u.s) obj;
        if (snapshot == null || snapshot.e.b.d.isEmpty()) {
            Log.d("TimesheetUtil", "didn't find any timesheets");
            return AppUtils.forResult(null);
        }
        Iterator<f.c.c.u.f_2> it = ((ArrayList<f.c.c.u.f_2>) (ArrayList) snapshot.i()).iterator();
        while (it.hasNext()) {
            Timesheet timesheet = (Timesheet) it.next().c(Timesheet.class);
            if (timesheet != null) {
                TimesheetCache.timesheetsByProject.put(timesheet.getProject(), timesheet);
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("found timesheet, count: ");
        sb.append(TimesheetCache.timesheetsByProject.size());
        Log.d("TimesheetUtil", sb.toString());
        // Saved before loaded is set, so loaded is only true once the save call has run.
        TimesheetCache.saveTimesheets();
        TimesheetCache.loaded = true;
        result = AppUtils.forResult(null);
        return result;
    }
}
