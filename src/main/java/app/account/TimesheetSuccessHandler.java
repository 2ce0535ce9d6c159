/*
 * Loads fetched timesheet documents into TimesheetCache.timesheetsByProject, one entry per
 * project. It then saves the cache and marks it loaded. The returned task is already complete,
 * with a null result.
 */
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

public class TimesheetSuccessHandler implements SuccessContinuation<QuerySnapshot, Void> {
    public TimesheetSuccessHandler(TimesheetCache.Fetcher fetcher) {
    }

    @Override
    @NonNull
    public Task<Void> then(@Nullable QuerySnapshot snapshot) {
        // An empty result returns without saving the cache or setting loaded.
        if (snapshot == null || snapshot.isEmpty()) {
            Log.d("TimesheetUtil", "didn't find any timesheets");
            return AppUtils.forResult(null);
        }
        Iterator<DocumentSnapshot> it = snapshot.getDocuments().iterator();
        while (it.hasNext()) {
            Timesheet timesheet = it.next().toObject(Timesheet.class);
            if (timesheet != null) {
                // Entries are keyed by project, so a later document for the same project replaces
                // an earlier one, and the logged count is of projects, not documents; documents
                // that fail to map are skipped.
                TimesheetCache.timesheetsByProject.put(timesheet.getProject(), timesheet);
            }
        }
        Log.d("TimesheetUtil", "found timesheet, count: " + TimesheetCache.timesheetsByProject.size());
        TimesheetCache.saveTimesheets();
        TimesheetCache.loaded = true;
        return AppUtils.forResult(null);
    }
}
