/*
 * Applies a picked date to the edited block's start or end and shows it in the date field. A long
 * toast warns when start and end now fall on different weekdays. The activity's totals are
 * recomputed afterwards.
 */
package app;

import android.widget.EditText;
import android.widget.Toast;

import app.data.format.DateCallback;
import app.data.format.PayPeriods;
import app.data.format.ToastWrapper;

import co.privelio.timetracker.BlockDetailsActivity;
import co.privelio.timetracker.R;

import java.util.Date;
import java.util.Objects;

public final class BlockDayMismatchDateListener implements DateCallback {
    public final BlockDetailsActivity activity;
    public final EditText dateEditText;
    public final boolean isStart;

    @Override
    public final void onDateSelected(Date date) {
        Objects.requireNonNull(activity);
        dateEditText.setText(PayPeriods.formatDate(date));
        // isStart is fixed at construction and picks which end of the block the date replaces; the
        // other end keeps its value.
        if (isStart) {
            activity.block.setStart(date);
        } else {
            activity.block.setEnd(date);
        }
        // Only weekday names are compared, case-insensitively, so a start on a Monday and an end
        // on the next Monday give no toast; the date is kept either way.
        if (!PayPeriods.getWeekdayName(activity.block.getStart()).equalsIgnoreCase(PayPeriods.getWeekdayName(activity.block.getEnd()))) {
            ToastWrapper.makeText(activity, activity.getResources().getText(R.string.toast_block_day_mismatch), Toast.LENGTH_LONG).show();
        }
        activity.refreshTotals();
    }

    public BlockDayMismatchDateListener(BlockDetailsActivity blockDetailsActivity, EditText editText, boolean isStart) {
        this.activity = blockDetailsActivity;
        this.dateEditText = editText;
        this.isStart = isStart;
    }
}
