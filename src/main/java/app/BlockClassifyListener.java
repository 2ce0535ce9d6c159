/*
 * Handles a swipe on a tracked-time card. It removes the block from the activity's list and
 * adapter, flags it as classified, and either saves it as work (type 2) or dismisses it (any other
 * type). A dismissal starts a background count of discards near the block, and
 * IgnoreProposalCallback gets that count on the main thread. Both paths store a mark for the block
 * in the location repository and show a snackbar whose undo action, UndoClassifyClickListener,
 * reverses these steps.
 */
package app;

import app.timesheet.ui.BlockSwipeCallback;
import app.account.BlockRepository;
import app.data.tracking.AppUtils;
import app.data.tracking.remote.CountDiscardedNearbyTask;
import app.data.tracking.remote.LocalLocation;
import app.data.tracking.remote.LocationRepository;
import app.util.AppHelpers;

import co.privelio.timetracker.R;
import co.privelio.timetracker.TrackedTimesActivity;
import co.privelio.timetracker.model.Block;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

public class BlockClassifyListener implements BlockSwipeCallback.SwipeTarget {
    public final TrackedTimesActivity activity;

    public BlockClassifyListener(TrackedTimesActivity activity) {
        this.activity = activity;
    }

    /**
     * The type value picks the path, the stored mark and the snackbar text; the activity's blocks
     * list and blockAdapter are the state shared with the undo listener.
     */
    public void classifyBlock(int position, Block block, int type) {
        LocationRepository repository = LocationRepository.getInstance(activity.getApplication());
        // The entry leaves the list before the adapter gets it, so the one-item removal notice at
        // position matches what the adapter now holds.
        activity.blocks.remove(position);
        activity.blockAdapter.setBlocks(activity.blocks);
        activity.blockAdapter.notifyItemRangeRemoved(position, 1);
        block.setClassifiedTwo(true);
        LocalLocation.MarkType mark = LocalLocation.MarkType.MARK_AS_DISCARD;
        if (type == 2) {
            BlockRepository.saveBlock(block);
            mark = LocalLocation.MarkType.MARK_AS_WORK;
            AppHelpers.logMilestoneEvent(activity, "classify_block", AppHelpers.createItemBundle(block.getId()));
            // Counts saved classifications in preferences, starting from 0 when the key is absent,
            // so the first save stores 1; the paywall check runs after the increment.
            int count = activity.prefs.getInt("classified_count", 0);
            activity.prefs.edit().putInt("classified_count", count + 1).apply();
            AppHelpers.shouldShowPaywall(activity);
        } else {
            AppHelpers.logFirebaseEvent(activity, "dismiss_block", AppHelpers.createItemBundle(block.getId()));
            double lat = block.getLatitude();
            double lon = block.getLongitude();
            Objects.requireNonNull(repository);
            // Counts discards near the block's coordinates on the repository's executor; the
            // listener runs on the main thread because it may show a dialog.
            Task<Integer> task = AppUtils.call(LocationRepository.executor, new CountDiscardedNearbyTask(repository, lat, lon));
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new IgnoreProposalCallback(activity, block));
        }
        // The undo listener later resets this mark to MARK_AS_UNKNOWN.
        repository.saveMark(block.getId(), mark);
        activity.refreshEmptyState();
        // Only type 1 selects the discarded message; every other value shows the saved message.
        int messageId = type == 1 ? R.string.time_discarded : R.string.time_saved;
        Snackbar snackbar = Snackbar.make(activity.cardRecycler, messageId, Snackbar.LENGTH_SHORT);
        // The undo listener gets the same block and type, so it can re-add the card and, for type
        // 2, delete the saved block again.
        snackbar.setAction(R.string.undo, new UndoClassifyClickListener(activity, block, type));
        snackbar.show();
    }
}
