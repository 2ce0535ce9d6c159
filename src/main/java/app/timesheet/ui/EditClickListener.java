/*
 * Opens the block details screen when a card's edit button is tapped. It uses the block bound to
 * the holder at tap time and the activity taken from the listener.
 */
package app.timesheet.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.TrackedTimesHolder;
import app.util.AppHelpers;

import co.privelio.timetracker.BlockDetailsActivity;
import co.privelio.timetracker.model.Block;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class EditClickListener implements View.OnClickListener {

	public final BlockCardAdapter.BlockActionListener listener;
	public final BlockCardAdapter.TimeBlockViewHolder holder;

	public EditClickListener(BlockCardAdapter.TimeBlockViewHolder holder, BlockCardAdapter.BlockActionListener listener) {
		this.holder = holder;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The listener must be a TrackedTimesHolder, or this cast throws ClassCastException.
		TrackedTimesHolder blockHolder = (TrackedTimesHolder)listener;
		Block block = this.holder.block;
		FragmentActivity activity = blockHolder.activity;

		// A holder with no bound block is reported to Crashlytics and no screen is opened.
		if (block == null) {
			FirebaseCrashlytics.getInstance().recordException(new Exception("ClassifyActivity: editTapped: null block"));
		} else {
			AppHelpers.logOneTimeEvent(activity, "block_card_edit");
			// The result comes back to that activity's onActivityResult with request code 2.
			activity.startActivityForResult(BlockDetailsActivity.intentForBlock(activity, block), 2);
		}
	}
}
