package app.timesheet.ui;

import android.view.View;

import app.TrackedTimesHolder;

import co.privelio.timetracker.BlockDetailsActivity;
import co.privelio.timetracker.model.Block;

public class EditClickListener implements View.OnClickListener {

	public final BlockCardAdapter.BlockActionListener listener;
	public final BlockCardAdapter.TimeBlockViewHolder holder;

	public EditClickListener(BlockCardAdapter.TimeBlockViewHolder holder, BlockCardAdapter.BlockActionListener listener) {
		this.holder = holder;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The cast throws ClassCastException unless the listener is a TrackedTimesHolder.
		TrackedTimesHolder blockHolder = (TrackedTimesHolder)listener;
		Block block = this.holder.block;
		c.l.b.e_2 activity = blockHolder.activity;

		// A tap before bind leaves block null; that case is only logged.
		if (block == null) {
			f.a.a.a.a_2.l("ClassifyActivity: editTapped: null block", f.c.c.o.e_2.a());
		} else {
			c.t.a_2.x(activity, "block_card_edit");
			// Request code 2 is how the activity's result handler tells this edit apart.
			activity.startActivityForResult(BlockDetailsActivity.createIntent(activity, block), 2);
		}
	}
}
