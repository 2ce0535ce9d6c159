/*
 * Dialog button handler that deletes the block being edited, returns result code 2 with the
 * activity's own intent, and closes the details screen.
 */
package app;

import android.content.DialogInterface;

import app.account.BlockRepository;

import co.privelio.timetracker.BlockDetailsActivity;

public final class BlockDetailsDiscardListener implements DialogInterface.OnClickListener {
    public final BlockDetailsActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BlockRepository.deleteBlock(activity.block);
        // The result is set before finish so that the caller receives code 2.
        activity.setResult(2, activity.getIntent());
        activity.finish();
    }

    public BlockDetailsDiscardListener(BlockDetailsActivity blockDetailsActivity) {
        this.activity = blockDetailsActivity;
    }
}
