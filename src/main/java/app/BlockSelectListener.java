/*
 * Turns a tap on a timesheet entry into opening that block's details screen, launched from the
 * held activity; a null block opens nothing and is only logged and reported.
 */
package app;

import android.util.Log;

import co.privelio.timetracker.BlockDetailsActivity;
import co.privelio.timetracker.TimesActivity;
import co.privelio.timetracker.model.Block;

import app.timesheet.ui.TimesheetDailyAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Opens the tapped entry in the details screen with request code 2, so a delete there comes back
 * to TimesActivity.onActivityResult.
 */
public class BlockSelectListener implements TimesheetDailyAdapter.OnBlockSelectedListener {
    /**
     * The activity that starts the details screen and therefore receives its result.
     */
    public final TimesActivity activity;

    public BlockSelectListener(TimesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBlockClick(Block block) {
        // Nothing is opened for a null block; the error goes to the log and to Crashlytics as a
        // recorded exception.
        if (block == null) {
            Log.e("TimesActivity", "null block given to handleBlockSelection callback!");
            FirebaseCrashlytics.getInstance().recordException(new Exception("TimesActivity: handleBlockSelection: null block"));
        } else {
            activity.startActivityForResult(BlockDetailsActivity.intentForBlock(activity, block), 2);
        }
    }
}
