/*
 * Opens BlockDetailsActivity for a block tapped in a TimesheetDailyAdapter row. The activity is
 * started from the owning BlockListFragment, so its result returns to that fragment with request
 * code 2. A null block is logged and reported to Crashlytics, and nothing is opened.
 */
package app.timesheet.ui;

import android.util.Log;

import co.privelio.timetracker.BlockDetailsActivity;
import co.privelio.timetracker.model.Block;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class BlockSelectionHandler implements TimesheetDailyAdapter.OnBlockSelectedListener {
    public final BlockListFragment fragment;

    public BlockSelectionHandler(BlockListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBlockClick(Block block) {
        if (block == null) {
            Log.e("TimesheetPageFragment", "null block given to handleBlockSelection callback!");
            FirebaseCrashlytics.getInstance().recordException(new Exception("TimesActivity: handleBlockSelection: null block"));
        } else {
            fragment.startActivityForResult(BlockDetailsActivity.intentForBlock(fragment.getContext(), block), 2);
        }
    }
}
