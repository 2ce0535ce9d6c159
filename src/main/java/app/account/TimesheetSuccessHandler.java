package app.account;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data.tracking.AppUtils;
import co.privelio.timetracker.model.Timesheet;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Iterator;

/**
 * Fills timesheetsByProject from the snapshot, keyed by project. A later timesheet with the same
 * project replaces the earlier one. A null or empty snapshot changes nothing, leaves loaded unset
 * and resolves with null.
 */
public class TimesheetSuccessHandler implements SuccessContinuation {
    public TimesheetSuccessHandler(TimesheetCache.Fetcher fetcher) {
    }

    @Override
    @NonNull
    public Task then(@Nullable Object obj) {
        Task result;
        QuerySnapshot snapshot = (QuerySnapshot) obj;
        if (snapshot == null || snapshot.isEmpty()) {
            Log.d("TimesheetUtil", "didn't find any timesheets");
            return AppUtils.forResult(null);
        }
        Iterator<DocumentSnapshot> it = snapshot.getDocuments().iterator();
        while (it.hasNext()) {
            Timesheet timesheet = (Timesheet) it.next().toObject(Timesheet.class);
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
