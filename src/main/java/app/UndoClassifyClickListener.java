/*
 * Undo action for a classification. It clears the classified flag, resets the block's mark to
 * unknown and puts the block back into the activity's list in sorted order. It then refreshes the
 * adapter and the empty state.
 */
package app;

import android.view.View;

import app.account.BlockRepository;
import app.data.tracking.remote.LocalLocation;
import app.data.tracking.remote.LocationRepository;

import co.privelio.timetracker.TrackedTimesActivity;
import co.privelio.timetracker.model.Block;

public class UndoClassifyClickListener implements View.OnClickListener {
    public final TrackedTimesActivity activity;
    public final Block block;
    public final int type;

    public UndoClassifyClickListener(TrackedTimesActivity activity, Block block, int type) {
        this.activity = activity;
        this.block = block;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        this.block.setClassifiedTwo(false);
        LocationRepository.getInstance(this.activity.getApplication()).saveMark(this.block.getId(), LocalLocation.MarkType.MARK_AS_UNKNOWN);
        this.activity.blocks.add(this.block);
        // add appends at the end and the old position is not kept, so sorting restores the card's
        // place.
        BlockRepository.sortBlocks(this.activity.blocks, 0);
        this.activity.blockAdapter.setBlocks(this.activity.blocks);
        // The block's index after sorting is not tracked, so the whole data set is redrawn.
        this.activity.blockAdapter.notifyDataSetChanged();
        // Only type 2 saved the block when it was classified, so only that case deletes it again.
        if (this.type == 2) {
            BlockRepository.deleteBlock(this.block);
        }
        this.activity.refreshEmptyState();
    }
}
