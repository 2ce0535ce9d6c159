/*
 * Sets a new break length in milliseconds on the edited block and refreshes its totals. It warns
 * when the break is longer than the block and offers to keep a changed value as the default break.
 */
package app;

import android.widget.Toast;

import app.data.format.ToastWrapper;

import co.privelio.timetracker.BlockDetailsActivity;
import co.privelio.timetracker.R;

import com.google.android.material.snackbar.Snackbar;

public final class BreakLengthSetter {
    public final BlockDetailsActivity activity;

    public BreakLengthSetter(BlockDetailsActivity activity) {
        this.activity = activity;
    }

    public final void updateBreakLength(long newLengthMs) {
        // decimalLength(false) is scaled as hours to milliseconds, so 1.5 gives 5,400,000 ms; a
        // longer break is still stored after the toast.
        if (newLengthMs > activity.block.decimalLength(false) * 60.0d * 60.0d * 1000.0d) {
            ToastWrapper.makeText(activity, activity.getResources().getText(R.string.break_too_long), Toast.LENGTH_LONG).show();
        }
        // The comparison runs before setBreakLength, so the 5000 ms snackbar only appears when the
        // value actually changes.
        if (activity.block.getBreakLength().longValue() != newLengthMs) {
            Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.rootLayout), R.string.reuseDefaultBreak, 5000);
            snackbar.setAction(R.string.yes, new DefaultBreakSaveClickListener(activity, newLengthMs));
            snackbar.show();
        }
        activity.block.setBreakLength(newLengthMs);
        activity.refreshTotals();
    }
}
