/*
 * Handles a tap on a card's ignore button by passing the block bound to the holder at tap time,
 * together with the host's activity, to TrackedTimesActivity.ignoreBlock.
 */
package app.timesheet.ui;

import android.view.View;

import app.TrackedTimesHolder;

import co.privelio.timetracker.TrackedTimesActivity;

public class DiscardClickListener implements View.OnClickListener {

	public final BlockCardAdapter.BlockActionListener listener;
	public final BlockCardAdapter.TimeBlockViewHolder holder;

	public DiscardClickListener(BlockCardAdapter.TimeBlockViewHolder holder, BlockCardAdapter.BlockActionListener listener) {
		this.holder = holder;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The listener must be a TrackedTimesHolder, or this cast throws ClassCastException.
		TrackedTimesHolder blockHolder = (TrackedTimesHolder) listener;
		TrackedTimesActivity.ignoreBlock(blockHolder.activity, this.holder.block);
	}
}
