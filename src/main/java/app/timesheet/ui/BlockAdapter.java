package app.timesheet.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.privelio.timetracker.R;

import app.data.format.MoneyFormat;
import app.stats.DayBucket;

/**
 * Lists the DayBuckets of a week or pay-period page, one row per bucket, the latest first. A tap
 * hands the row's bucket to the host activity; the check box marks the bucket as selected, and
 * the export then takes only the selected rows.
 */
public class BlockAdapter extends RecyclerView.Adapter {
    public SparseArray<DayBucket> blockSets;
    public Context context;
    public TimesheetPageFragment.TimesheetActionListener listener;

    public BlockAdapter(Context context, SparseArray<DayBucket> blockSets, TimesheetPageFragment.TimesheetActionListener listener) {
        this.context = context;
        this.blockSets = blockSets;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (blockSets == null) {
            return 0;
        }
        return blockSets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BucketViewHolder viewHolder = (BucketViewHolder) holder;
        // The buckets are keyed by period, oldest first, so the rows read them from the end.
        DayBucket bucket = blockSets.valueAt(blockSets.size() - 1 - position);
        viewHolder.bucket = bucket;

        viewHolder.title.setText(bucket.title);
        viewHolder.earnings.setText(MoneyFormat.formatMoney(bucket.earnings));
        viewHolder.hours.setText(MoneyFormat.formatDuration(context, bucket.hours));
        viewHolder.selected.setChecked(bucket.selected);

        if (position % 2 == 0) {
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.rowBG1));
        } else {
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.rowBG2));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_timesheet_bucket, parent, false);
        return new BucketViewHolder(v);
    }

    public class BucketViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView earnings;
        public TextView hours;
        public CheckBox selected;
        public DayBucket bucket;

        public BucketViewHolder(@NonNull View v) {
            super(v);
            title = v.findViewById(R.id.row_title);
            earnings = v.findViewById(R.id.row_footer);
            hours = v.findViewById(R.id.value_label);
            selected = v.findViewById(R.id.bucket_selected);
            // Both listeners read the holder's bucket when they fire, so they act on the row as
            // last bound.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onBlockSelected(bucket);
                }
            });
            selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    bucket.selected = isChecked;
                }
            });
        }
    }
}
