package app;

import android.view.View;

import app.account.BlockRepository;

import co.privelio.timetracker.TimesActivity;
import co.privelio.timetracker.model.Block;

/**
 * Undo for a delete: saves the block again, which clears its deleted flag, and puts it back in the
 * list.
 */
public class UndoDeleteListener implements View.OnClickListener {
    public final TimesActivity activity;
    public final Block block;

    public UndoDeleteListener(TimesActivity activity, Block block) {
        this.activity = activity;
        this.block = block;
    }

    @Override
    public void onClick(View v) {
        // Only dirty blocks are saved, and saving clears "deleted" before the whole block is
        // written back.
        this.block.setDirty(true);
        BlockRepository.saveBlock(this.block);
        this.activity.blockIds.add(this.block.getId());
        this.activity.refreshBlocks();
    }
}
