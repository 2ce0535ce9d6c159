package app;

import android.content.DialogInterface;

import co.privelio.timetracker.TrackedTimesActivity;
import co.privelio.timetracker.model.Block;

/**
 * The Ignore button of the "ignore this place?" proposal: marks the block as ignored by the user,
 * which keeps new blocks near it from being tracked, and reloads the list.
 */
public class IgnoreBlockListener implements DialogInterface.OnClickListener {
    public final TrackedTimesActivity activity;
    public final Block block;

    public IgnoreBlockListener(TrackedTimesActivity activity, Block block) {
        this.activity = activity;
        this.block = block;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TrackedTimesActivity.ignoreBlock(this.activity, this.block);
    }
}
