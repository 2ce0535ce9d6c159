package app;

import android.widget.EditText;

import app.data.format.DateCallback;
import app.data.format.PayPeriods;
import app.data.format.ToastWrapper;

import co.privelio.timetracker.BlockDetailsActivity;
import co.privelio.timetracker.R;

import java.util.Date;
import java.util.Objects;

/**
 * Date picker callback that sets the block's start or end date and warns when the two fall on
 * different weekdays.
 */
public final class BlockDayMismatchDateListener implements DateCallback {
    public final BlockDetailsActivity activity;
    public final EditText dateEditText;
    public final boolean isStart;

    @Override
    public final void onDateSelected(Date date) {
        BlockDetailsActivity blockDetailsActivity = this.activity;
        EditText editText = this.dateEditText;
        boolean start = this.isStart;
        Objects.requireNonNull(blockDetailsActivity);
        editText.setText(PayPeriods.formatDate(date));
        if (start) {
            blockDetailsActivity.block.setStart(date);
        } else {
            blockDetailsActivity.block.setEnd(date);
        }
        // Only weekday names are compared, so dates a week apart still pass. A mismatch only warns
        // with a long toast, and the values stay.
        if (!PayPeriods.getWeekdayName(blockDetailsActivity.block.getStart()).equalsIgnoreCase(PayPeriods.getWeekdayName(blockDetailsActivity.block.getEnd()))) {
            ToastWrapper.makeText(blockDetailsActivity, blockDetailsActivity.getResources().getText(R.string.toast_block_day_mismatch), 1).show();
        }
        blockDetailsActivity.refreshTotals();
    }

    public BlockDayMismatchDateListener(BlockDetailsActivity blockDetailsActivity, EditText editText, boolean isStart) {
        this.activity = blockDetailsActivity;
        this.dateEditText = editText;
        this.isStart = isStart;
    }
}
