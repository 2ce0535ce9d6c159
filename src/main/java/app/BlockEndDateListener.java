/*
 * Applies a picked time to the edited block's start or end and shows it in the field, formatted as
 * a time. A short toast warns if the end now lies before the start. The activity's totals are
 * refreshed afterwards.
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

public final class BlockEndDateListener implements DateCallback {
    public final BlockDetailsActivity activity;
    public final EditText dateEditText;
    public final boolean isStart;

    @Override
    public final void onDateSelected(Date date) {
        Objects.requireNonNull(activity);
        dateEditText.setText(PayPeriods.formatTime(date));
        if (isStart) {
            activity.block.setStart(date);
        } else {
            activity.block.setEnd(date);
        }
        // The check runs after either end changes, so moving the start past the end also warns;
        // before is strict, so an equal start and end give no toast. The new value is stored
        // either way.
        if (activity.block.getEnd().before(activity.block.getStart())) {
            ToastWrapper.makeText(activity, activity.getResources().getText(R.string.toast_block_start_after_end), Toast.LENGTH_SHORT).show();
        }
        activity.refreshTotals();
    }

    public BlockEndDateListener(BlockDetailsActivity blockDetailsActivity, EditText editText, boolean isStart) {
        this.activity = blockDetailsActivity;
        this.dateEditText = editText;
        this.isStart = isStart;
    }
}
