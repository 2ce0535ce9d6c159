package app;

import android.content.DialogInterface;

import app.account.BlockRepository;

import co.privelio.timetracker.BlockDetailsActivity;

/**
 * Confirms discarding the open block.
 */
public final class BlockDetailsDiscardListener implements DialogInterface.OnClickListener {
    public final BlockDetailsActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BlockDetailsActivity blockDetailsActivity = this.activity;
        BlockRepository.deleteBlock(blockDetailsActivity.block);
        // Result code 2 and the launching intent go back to the caller before the activity
        // finishes.
        blockDetailsActivity.setResult(2, blockDetailsActivity.getIntent());
        blockDetailsActivity.finish();
    }

    public BlockDetailsDiscardListener(BlockDetailsActivity blockDetailsActivity) {
        this.activity = blockDetailsActivity;
    }
}
