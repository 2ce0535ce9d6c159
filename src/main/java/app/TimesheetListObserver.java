/*
 * Rebuilds the timesheet list from TimesheetCache on every change and ignores the delivered value.
 * The three sources are unclassified totals, recent timesheets and the current value of the
 * observed timesheets. All three go into the activity's adapter. Then either the list or an
 * empty-state placeholder is shown; the placeholder is inflated from its ViewStub the first time
 * and kept on the activity for reuse.
 */
package app;

import android.view.View;
import android.view.ViewStub;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.timesheet.ui.TimesheetListAdapter;
import app.stats.ProjectTotals;
import app.account.TimesheetCache;

import co.privelio.timetracker.R;
import co.privelio.timetracker.TimesheetListActivity;
import co.privelio.timetracker.model.Timesheet;

import java.util.ArrayList;
import java.util.List;

public class TimesheetListObserver implements Observer {
    public final TimesheetListActivity activity;
    public final RecyclerView recyclerView;

    public TimesheetListObserver(TimesheetListActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onChanged(@Nullable Object timesheets) {
        ProjectTotals meta = TimesheetCache.getUnclassifiedTotals();
        List<Timesheet> recentTimesheets = TimesheetCache.getRecentTimesheets();
        List<Timesheet> allTimesheets = TimesheetCache.observeTimesheets().getValue();
        // A null LiveData value becomes an empty list so that the size check below can run.
        if (allTimesheets == null) {
            allTimesheets = new ArrayList<>();
        }
        TimesheetListAdapter adapter = this.activity.adapter;
        adapter.meta = meta;
        adapter.recentTimesheets = recentTimesheets;
        adapter.allTimesheets = allTimesheets;
        adapter.notifyDataSetChanged();
        // The list shows if any source has content, and a null meta counts as zero; for example,
        // no totals, no recent timesheets and 3 timesheets shows the list.
        if ((meta == null ? 0 : meta.count) != 0 || recentTimesheets.size() != 0 || allTimesheets.size() != 0) {
            this.recyclerView.setVisibility(View.VISIBLE);
            View placeholder = this.activity.emptyStatePlaceholder;
            if (placeholder != null) {
                placeholder.setVisibility(View.GONE);
            }
        } else {
            View placeholder = this.activity.emptyStatePlaceholder;
            if (placeholder == null) {
                // A ViewStub can inflate only once, so the inflated view is kept on the activity,
                // and later empty states only change its visibility.
                View inflated = ((ViewStub) this.activity.findViewById(R.id.placeholder_empty)).inflate();
                this.activity.emptyStatePlaceholder = inflated;
                inflated.setVisibility(View.VISIBLE);
            } else {
                placeholder.setVisibility(View.VISIBLE);
            }
            this.recyclerView.setVisibility(View.GONE);
        }
    }
}
