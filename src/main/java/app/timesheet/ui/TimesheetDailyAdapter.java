/*
 * Binds Block objects to multi-line rows that show duration, earnings, weekday, day of month and
 * the start-to-end time, with alternating row backgrounds. Each BlockViewHolder keeps the block it
 * last bound, and a tap on the row passes that block to the OnBlockSelectedListener. The owner
 * replaces the blocks field directly and then calls notifyDataSetChanged; a null list counts as
 * empty.
 */
package app.timesheet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.privelio.timetracker.R;
import co.privelio.timetracker.model.Block;

import app.data.format.MoneyFormat;
import app.data.format.PayPeriods;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TimesheetDailyAdapter extends RecyclerView.Adapter {
    /**
     * Assigned directly by the owning fragment; null gives zero rows.
     */
    public ArrayList<Block> blocks;
    public Context context;
    public OnBlockSelectedListener listener;

    /**
     * Must be set before rows are bound; while false, the project name view is hidden.
     */
    public boolean showProject = false;

    public TimesheetDailyAdapter(final Context context, ArrayList<Block> blocks, final OnBlockSelectedListener listener) {
        this.listener = listener;
        this.blocks = blocks;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (blocks == null) {
            return 0;
        }
        return blocks.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BlockViewHolder viewHolder = (BlockViewHolder) holder;
        Block block = blocks.get(position);
        viewHolder.block = block;

        // Duration comes from the block's decimal length and earnings from its own total, each
        // formatted by MoneyFormat.
        viewHolder.hours.setText(MoneyFormat.formatDuration(context, block.decimalLength()));
        viewHolder.earnings.setText(MoneyFormat.formatMoney(block.earnings()));
        viewHolder.dayOfWeek.setText(PayPeriods.getShortWeekdayName(block.getStart()));
        // PayPeriods.calendar is a static Calendar shared through the class, so it is set to the
        // block start and read on the next line with nothing in between.
        PayPeriods.calendar.setTime(block.getStart());
        viewHolder.dayOfMonth.setText(NumberFormat.getInstance().format(PayPeriods.calendar.get(Calendar.DAY_OF_MONTH)));

        viewHolder.block = block;
        // Start and end times are put into the block_duration string, and the whole result is
        // lowercased.
        String duration = context.getString(R.string.block_duration, PayPeriods.formatTime(block.getStart()), PayPeriods.formatTime(block.getEnd())).toLowerCase();
        viewHolder.time.setText(duration);

        if (showProject) {
            viewHolder.projectName.setText(block.getProject());
        } else {
            viewHolder.projectName.setVisibility(View.GONE);
        }


        // Even positions get rowBG1 and odd positions get rowBG2, so rows 0, 1 and 2 alternate as
        // rowBG1, rowBG2, rowBG1.
        if (position % 2 == 0) {
            viewHolder.itemView.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.rowBG1));
        } else {
            viewHolder.itemView.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.rowBG2));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType) {

        ConstraintLayout v;

        v = (ConstraintLayout) LayoutInflater.from(context)
                .inflate(R.layout.row_timesheet_daily_multiline, parent, false);

        return new BlockViewHolder(v);
    }

    public class BlockViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView hours;
        public TextView earnings;
        public TextView dayOfWeek;
        public TextView dayOfMonth;
        public TextView projectName;
        /**
         * Set on each bind and read when the row is tapped, so a recycled holder reports the block
         * it currently shows.
         */
        public Block block;
        public TextView time;

        public BlockViewHolder(@NonNull View v) {
            super(v);
            itemView = v;
            hours = v.findViewById(R.id.hours);
            earnings = v.findViewById(R.id.earnings);
            dayOfWeek = v.findViewById(R.id.day_of_week);
            dayOfMonth = v.findViewById(R.id.day_of_month);
            projectName = v.findViewById(R.id.projectName);
            this.time = v.findViewById(R.id.time);
            // One click listener per holder is set at creation; it reads the block field at the
            // time of the tap, not at the time of binding.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBlockClick(block);
                }
            });
        }
    }

    public interface OnBlockSelectedListener {
        void onBlockClick(Block block);
    }
}
