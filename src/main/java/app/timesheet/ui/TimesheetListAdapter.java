/*
 * Lists project timesheets in sections: an unclassified-times row, a header and recent project
 * rows, then a header and rows for all timesheets. getItemViewType maps a list position to one of
 * five view types, and onBindViewHolder turns the position back into an index into
 * recentTimesheets or allTimesheets, so both must keep the same position arithmetic. While
 * filterText is non-empty, every row is an other-project row taken from filteredTimesheets, which
 * filter builds from allTimesheets. Row taps open TimesActivity or TimesheetActivity through the
 * activity held by the PageMarker listener, which is cast to TimesheetListCallback.
 */
package app.timesheet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.privelio.timetracker.R;
import co.privelio.timetracker.TimesActivity;
import co.privelio.timetracker.TimesheetActivity;
import co.privelio.timetracker.model.Block;
import co.privelio.timetracker.model.Timesheet;

import app.TimesheetListCallback;
import app.account.BlockRepository;
import app.account.TimesheetCache;
import app.data.format.MoneyFormat;
import app.data.format.PayPeriods;
import app.stats.ProjectTotals;
import app.util.AppHelpers;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class TimesheetListAdapter extends RecyclerView.Adapter {
    /**
     * Rebuilt only by filter for non-empty text, and read only while isFiltering is true.
     */
    public List<Timesheet> filteredTimesheets = new ArrayList<>();
    public List<Timesheet> recentTimesheets;
    public List<Timesheet> allTimesheets;
    public PageMarker listener;
    public Context context;
    /**
     * An empty string means no filter; it must not be null, because isFiltering calls isEmpty on
     * it.
     */
    public String filterText = "";
    /**
     * Supplies the hours shown in the unclassified row; its count decides whether that row appears
     * at all.
     */
    public ProjectTotals meta;

    public TimesheetListAdapter(
            final Context context,
            ProjectTotals meta,
            List<Timesheet> recentTimesheets,
            List<Timesheet> allTimesheets,
            PageMarker listener) {
        this.meta = meta;
        this.recentTimesheets = recentTimesheets;
        this.allTimesheets = allTimesheets;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (isFiltering()) {
            return filteredTimesheets.size();
        }

        // The two fixed rows are the section headers, and the unclassified row adds one more when
        // hasRecentProjects is true; for example, 3 recent and 5 total give 3 + 1 + 2 + 5 = 11
        // rows.
        int recentCount = recentTimesheets.size();

        if (hasRecentProjects()) {
            recentCount += 1;
        }

        return recentCount + 2 + allTimesheets.size();
    }

    // View types: 0 all times row, 1 recent header, 2 recent project,
    // 3 other projects header, 4 other project
    @Override
    public int getItemViewType(int position) {
        if (isFiltering()) {
            return 4;
        }

        // Without the unclassified row, every position shifts by one, so position 0 maps to the
        // recent header and position 1 to the first recent row.
        if (!hasRecentProjects()) {
            position += 1;
        }

        if (position == 0) {
            return 0;
        }

        if (position == 1) {
            return 1;
        }

        // With 3 recent timesheets, positions 2 to 4 are recent rows, position 5 is the second
        // header, and positions from 6 onward are type 4.
        if (position > 1 && position < recentTimesheets.size() + 1 + 1) {
            return 2;
        }

        if (position == recentTimesheets.size() + 1 + 1) {
            return 3;
        }

        return 4;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final TimesheetRowHolder row = (TimesheetRowHolder) holder;
        final int section;

        // Filtered rows bypass the section arithmetic; the null check only reports, and bind
        // handles the null itself.
        if (isFiltering()) {
            Timesheet timesheet = filteredTimesheets.get(position);

            if (timesheet == null) {
                FirebaseCrashlytics.getInstance().recordException(new Exception(
                        "Encountered null timesheet at timesheet list row:" + position));
            }
            row.bind(timesheet, context);
            return;
        }

        section = getItemViewType(position);

        if (!isFiltering()) {
            if (!hasRecentProjects()) {
                position += 1;
            }

            // Converts a layout position into an index into its list: with 3 recent, position 2
            // gives recent index 0, and position 6 gives 6 - 2 - 3 - 1 = 0 in allTimesheets.
            if (section == 2) {
                position -= 2;
            } else if (section == 4) {
                position = position - 2 - recentTimesheets.size() - 1;
            } else {
                // Header positions and the unclassified row need no list index.
                position = 0;
            }
        }

        // Header holders get their titles in the constructor, so types 1 and 3 need no binding
        // here.
        switch (section) {
            case 0:

                if (meta != null) {
                    row.valueLabel.setText(MoneyFormat.formatDuration(context, meta.hours));
                } else {
                    row.valueLabel.setText("");
                }
                break;
            case 2:
                row.bind(recentTimesheets.get(position), context);
                break;
            case 4:
                row.bind(allTimesheets.get(position), context);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType) {

        View v;
        // Types 0 and 2 share the multi-line row, both headers share the section header layout,
        // and every other type uses the single-line row.
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_timesheet_multiline, parent, false);
                break;
            case 1:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_section_header, parent, false);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_timesheet_multiline, parent, false);
                break;
            case 3:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_section_header, parent, false);
                break;
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_timesheet_singleline, parent, false);
                break;
        }

        // The view type becomes the holder's mode, which decides which child views it looks up and
        // which click action it sets.
        return new TimesheetRowHolder(v, listener, viewType);
    }

    /**
     * Case-insensitive substring match on project name; for example, "des" matches a project named
     * "Design Work".
     */
    public void filter(String filterText) {
        this.filterText = filterText;

        // Empty text only redraws the sectioned list, and the earlier filteredTimesheets is left
        // as it was.
        if (filterText.isEmpty()) {
            notifyDataSetChanged();
            return;
        }

        ArrayList<Timesheet> filteredList = new ArrayList<>();
        String lowerCaseFilter = filterText.toLowerCase();

        for (Timesheet timesheet : allTimesheets) {
            if (timesheet.getProject().toLowerCase().contains(lowerCaseFilter)) {
                filteredList.add(timesheet);
            }
        }

        filteredTimesheets = filteredList;

        notifyDataSetChanged();
    }

    public final boolean hasRecentProjects() {
        // True only for a non-null meta with a positive count; it controls the unclassified row,
        // not the recent rows.
        return meta != null && meta.count > 0;
    }

    public final boolean isFiltering() {
        return !filterText.isEmpty();
    }

    public class TimesheetRowHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView footer;
        public TextView valueLabel;
        public ImageView icon;
        public Timesheet timesheet;
        /**
         * Fixed when the holder is created; it equals the view type it was inflated for.
         */
        public int mode;

        public TimesheetRowHolder(View v, final PageMarker listener, int mode) {
            super(v);

            this.mode = mode;

            title = v.findViewById(R.id.row_title);
            // Header holders set only their title, so valueLabel, icon and footer stay null for
            // them; footer is looked up only for modes 0 and 2, which is why bind writes the
            // footer only in case 2.
            if (mode == 3) {
                title.setText(R.string.section_other_projects);
            } else if (mode == 1) {
                title.setText(R.string.section_recent_projects);
            } else {
                valueLabel = v.findViewById(R.id.value_label);
                icon = v.findViewById(R.id.row_icon);
                View background = v.findViewById(R.id.row_background);
                if (mode == 0) {
                    background.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The PageMarker given to the adapter must be a TimesheetListCallback,
                            // or this cast throws when the row is tapped.
                            TimesheetListCallback callback = (TimesheetListCallback) listener;
                            Intent intent = new Intent();
                            intent.setClass(callback.activity, TimesActivity.class);
                            // ids of all blocks that have no project assigned
                            ArrayList<String> blockIds = new ArrayList<>();
                            // Blocks with an empty project name are collected from
                            // BlockRepository.blocks at click time, not when the row is bound.
                            for (Block block : BlockRepository.blocks) {
                                if (block.getProject().isEmpty()) {
                                    blockIds.add(block.getId());
                                }
                            }
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("block-list-key", blockIds);
                            // Besides the block ids, TimesActivity receives the title string for
                            // unclassified times.
                            bundle.putString("title-key", callback.activity.getString(R.string.unclassified_times));
                            intent.putExtras(bundle);
                            callback.activity.startActivity(intent);
                        }
                    });
                } else {
                    background.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the timesheet last bound to this holder, which bind sets before
                            // any tap can happen.
                            FragmentActivity activity = ((TimesheetListCallback) listener).activity;
                            AppHelpers.logFirebaseEvent(activity, "timesheet_view", AppHelpers.createItemBundle(timesheet.getId()));
                            Intent intent = new Intent();
                            intent.setClass(activity, TimesheetActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("project-key", timesheet.getProject());
                            bundle.putString("id-key", timesheet.getId());
                            intent.putExtras(bundle);
                            // Started for a result with request code 0 from the activity held by
                            // the callback.
                            activity.startActivityForResult(intent, 0);
                        }
                    });
                }

                if (mode == 0) {
                    icon.setImageDrawable(
                            ContextCompat.getDrawable(context, R.drawable.ic_assignment_late_white_24dp));
                    title.setText(R.string.unclassified_times);
                    footer = v.findViewById(R.id.row_footer);
                    footer.setText(R.string.unclassified_footer);
                } else if (mode == 2) {
                    icon.setImageDrawable(
                            ContextCompat.getDrawable(context, R.drawable.ic_business_center_white_24dp));
                    footer = v.findViewById(R.id.row_footer);
                } else {
                    icon.setImageDrawable(
                            ContextCompat.getDrawable(context, R.drawable.ic_business_center_white_24dp));
                }
            }
        }

        public void bind(Timesheet timesheet, Context context) {
            this.timesheet = timesheet;

            if (timesheet == null) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Attempted to show null timesheet"));
                return;
            }

            // Totals are looked up by project name in TimesheetCache.projectTotals; without an
            // entry, bind returns before any text is set.
            final ProjectTotals meta = TimesheetCache.projectTotals.get(timesheet.getProject());

            if (meta == null) {
                Log.e("TimesheetListAdaptor", "••• empty meta");
                FirebaseCrashlytics.getInstance().recordException(new Exception("encountered null timesheet meta"));
                return;
            }

            // Total hours for the project go in the value label in both modes 2 and 4.
            valueLabel.setText(MoneyFormat.formatDuration(context, meta.hours));

            switch (mode) {
                case 2:
                    title.setText(this.timesheet.getProject());

                    // Under two hours this week shows the last date worked; for example, 1.5
                    // weekly hours shows the date, and 3.0 shows the weekly hours.
                    if (meta.weekHours < 2D) {
                        footer.setText(
                                context.getString(R.string.last_worked, PayPeriods.formatDate(meta.lastStart)));
                    } else {
                        footer.setText(
                                context.getString(R.string.hours_this_week, meta.weekHours));
                    }

                    break;
                case 4:
                    title.setText(this.timesheet.getProject());
                    break;
            }
        }
    }
}
