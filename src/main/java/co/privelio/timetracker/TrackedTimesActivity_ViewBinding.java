/*
 * Binds the views of the tracked-times layout to fields of TrackedTimesActivity and routes two
 * button clicks to its methods. Every lookup goes through `source` with `findRequiredView`, so the
 * view passed in must already contain each listed id. Calling `unbind` afterwards clears nothing.
 */
package co.privelio.timetracker;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TrackedTimesActivity_ViewBinding implements Unbinder {
  @UiThread
  public TrackedTimesActivity_ViewBinding(final TrackedTimesActivity target, View source) {
    // Each lookup finds the view by id under `source` and then casts it to the field's declared
    // type. The quoted description is the text used in the error when the view is absent or has
    // another type.
    target.classifyDirections = Utils.castView(Utils.findRequiredView(source, R.id.classify_directions, "field 'classifyDirections'"), R.id.classify_directions, "field 'classifyDirections'", ConstraintLayout.class);
    target.helpText = Utils.castView(Utils.findRequiredView(source, R.id.help_text, "field 'helpText'"), R.id.help_text, "field 'helpText'", TextView.class);
    target.cardRecycler = Utils.castView(Utils.findRequiredView(source, R.id.card_recycler, "field 'cardRecycler'"), R.id.card_recycler, "field 'cardRecycler'", RecyclerView.class);
    target.currentLocationIcon = Utils.castView(Utils.findRequiredView(source, R.id.current_location_icon, "field 'currentLocationIcon'"), R.id.current_location_icon, "field 'currentLocationIcon'", AppCompatImageView.class);
    target.currentLocationTitle = Utils.castView(Utils.findRequiredView(source, R.id.current_location_title, "field 'currentLocationTitle'"), R.id.current_location_title, "field 'currentLocationTitle'", TextView.class);
    target.currentLocationSubtitle = Utils.castView(Utils.findRequiredView(source, R.id.current_location_subtitle, "field 'currentLocationSubtitle'"), R.id.current_location_subtitle, "field 'currentLocationSubtitle'", TextView.class);
    target.currentLocationTimerLabel = Utils.castView(Utils.findRequiredView(source, R.id.current_location_timer, "field 'currentLocationTimerLabel'"), R.id.current_location_timer, "field 'currentLocationTimerLabel'", TextView.class);
    target.progressBar = Utils.castView(Utils.findRequiredView(source, R.id.progress_indicator, "field 'progressBar'"), R.id.progress_indicator, "field 'progressBar'", ProgressBar.class);
    View view;
    // The split button is both stored in a field and given a listener, so one lookup serves both;
    // the local `view` is then reused for the status button.
    view = Utils.findRequiredView(source, R.id.split_block_button, "field 'splitBlockButton' and method 'splitButtonClicked'");
    target.splitBlockButton = Utils.castView(view, R.id.split_block_button, "field 'splitBlockButton'", LinearLayout.class);
    // The debouncing listener ignores clicks that arrive before the main thread has run its queued
    // re-enable, so a quick double tap reaches `splitButtonClicked` once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.splitButtonClicked(clicked);
      }
    });
    // The status button has no field; only its click is forwarded to `statusButtonClicked`,
    // together with the clicked view.
    view = Utils.findRequiredView(source, R.id.current_location_button, "method 'statusButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.statusButtonClicked(clicked);
      }
    });
  }

  /**
   * The target keeps its view fields and both buttons keep their listeners after this returns.
   */
  @Override
  @CallSuper
  public void unbind() {
  }
}
