package app.timesheet.ui;

import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import co.privelio.timetracker.R;
import co.privelio.timetracker.model.Block;

/** Handles the swipe effect for cards in a TimeBlockCard ({@link BlockCardAdapter})
 * RecyclerView. Visually moves the card, as well as displaying labels to the
 * left and right based on the direction the card has been moved.
 */
public class BlockSwipeCallback extends ItemTouchHelper.SimpleCallback {
	public SwipeTarget swipeTarget;

	public interface SwipeTarget {
		/**
		 * Type 2 saves the block as work; type 1 discards it.
		 */
		void classifyBlock(int position, Block block, int type);
	}

	public BlockSwipeCallback(int dragDirs, int swipeDirs, SwipeTarget swipeTarget) {
		super(dragDirs, swipeDirs);
		this.swipeTarget = swipeTarget;
	}

	/**
	 * Cards are not dragged, so a move is never accepted.
	 */
	@Override
	public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
			@NonNull RecyclerView.ViewHolder target) {
		return false;
	}

	/**
	 * A swipe right (the earning label) saves the card's block as work, type 2; a swipe left (the
	 * discard label) discards it, type 1.
	 */
	@Override
	public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
		BlockCardAdapter.BaseBlockViewHolder holder = (BlockCardAdapter.BaseBlockViewHolder) viewHolder;
		swipeTarget.classifyBlock(holder.getAdapterPosition(), holder.block,
				direction == ItemTouchHelper.RIGHT ? 2 : 1);
	}

	/**
	 * Runs when a swipe ends. It restores the value saved under the previous-elevation tag, clears
	 * the tag, and zeroes the translation so a recycled card starts in place.
	 */
	@Override
	public void clearView(
			@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
		if (isSwipeable(viewHolder)) {
			View foreground = ((BlockCardAdapter.SwipeableHolder) viewHolder).getForegroundView();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Object originalElevation = foreground.getTag(R.id.item_touch_helper_previous_elevation);

				if (originalElevation != null && originalElevation instanceof Float) {
					ViewCompat.setElevation(foreground, (Float) originalElevation);
				}

				foreground.setTag(R.id.item_touch_helper_previous_elevation, null);
			}

			foreground.setTranslationX(0);
			foreground.setTranslationY(0);
		}
	}

	/**
	 * A positive dX (swiping right) shows the earning label; zero or negative shows the discard
	 * label.
	 */
	@Override
	public void onChildDraw(
			@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
			float dX, float dY, int actionState, boolean isCurrentlyActive) {
		if (isSwipeable(viewHolder)) {
			BlockCardAdapter.SwipeableHolder blockHolder
					= (BlockCardAdapter.SwipeableHolder) viewHolder;

			View foreground = blockHolder.getForegroundView();

			if (dX > 0) {
				// Show the earning label when the user swipes right, and hide discard label
				blockHolder.getDiscardView().setVisibility(View.GONE);
				blockHolder.getEarningView().setVisibility(View.VISIBLE);
			} else {
				// Show the discard label when the user swipes left, and hide earning label
				blockHolder.getDiscardView().setVisibility(View.VISIBLE);
				blockHolder.getEarningView().setVisibility(View.GONE);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// The original value is saved only on the first active frame. Later frames find
				// the tag set and leave it, so clearView() restores the value from before the swipe.
				if (isCurrentlyActive) {
					Object originalElevation = foreground.getTag(
							R.id.item_touch_helper_previous_elevation);
					if (originalElevation == null) {
						originalElevation = ViewCompat.getElevation(foreground);
						// One above the highest value among the other children.
						float newElevation = 1.0f + findMaxElevation(recyclerView, foreground);
						ViewCompat.setElevation(foreground, newElevation);
						foreground.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
					}
				}
			}
			foreground.setTranslationX(dX);
			foreground.setTranslationY(dY);
		}
	}

	/**
	 * The class must match exactly, so subclasses of these holders and MapCardViewHolder do not
	 * move.
	 */
	public boolean isSwipeable(RecyclerView.ViewHolder holder) {
		if (holder == null) return false;

		return holder.getClass().equals(
					BlockCardAdapter.TimeBlockViewHolder.class)
				|| holder.getClass().equals(
							BlockCardAdapter.StaticCardViewHolder.class);
	}

	private static float findMaxElevation(RecyclerView recyclerView, View itemView) {
		final int childCount = recyclerView.getChildCount();
		float max = 0;
		for (int i = 0; i < childCount; i++) {
			final View child = recyclerView.getChildAt(i);
			if (child == itemView) {
				continue;
			}
			final float elevation = ViewCompat.getElevation(child);
			if (elevation > max) {
				max = elevation;
			}
		}
		return max;
	}

	/**
	 * Converts the relative (start/end) direction bits in the given flags into
	 * absolute (left/right) ones for the given layout direction.
	 */
	@Override
	public int convertToAbsoluteDirection(int flags, int layoutDirection) {
		// 0x303030 selects the start/end bits in each direction byte. These bits are dropped and
		// replaced by left/right bits. Left to right, 0x10 becomes 0x04 and 0x20 becomes 0x08. In
		// the other direction they swap: 0x10 becomes 0x08 and 0x20 becomes 0x04.
		int masked = flags & 0x303030;
		if (masked != 0) {
			int result = flags & ~masked;
			int absolute;
			if (layoutDirection == ViewCompat.LAYOUT_DIRECTION_LTR) {
				absolute = masked >> 2;
			} else {
				int shifted = masked >> 1;
				result |= ~0x303030 & shifted;
				absolute = (shifted & 0x303030) >> 2;
			}
			flags = result | absolute;
		}
		return flags;
	}
}
