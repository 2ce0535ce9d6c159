/*
 * Wires HomeActivity to its layout: each required view is looked up in the source hierarchy by id,
 * cast to the widget type the owner's field expects, and stored on the owner. Debounced click
 * listeners on some of those views forward taps to HomeActivity methods. Some views are only
 * stored as fields, some only get a listener, and some get both. A missing id or a wrong widget
 * type throws while this constructor runs, so a broken layout fails at bind time rather than as a
 * later null field.
 */
package co.privelio.timetracker;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Must run on the UI thread. The owner's fields are assigned directly, so they must stay
   * non-private, and source must contain every id used below.
   */
  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity owner, View source) {
    // findRequiredView throws IllegalStateException with the quoted description when the id is
    // absent. castView throws when the view is not of the given class.
    owner.todayEarnings = Utils.castView(Utils.findRequiredView(source, R.id.today_earnings, "field 'todayEarnings'"), R.id.today_earnings, "field 'todayEarnings'", TextView.class);
    owner.monthEarnings = Utils.castView(Utils.findRequiredView(source, R.id.month_earnings, "field 'monthEarnings'"), R.id.month_earnings, "field 'monthEarnings'", TextView.class);
    owner.weekEarnings = Utils.castView(Utils.findRequiredView(source, R.id.week_earnings, "field 'weekEarnings'"), R.id.week_earnings, "field 'weekEarnings'", TextView.class);
    // One local is reused for each view that needs both a stored field and a click listener, so
    // the lookup happens only once per view.
    View view;
    // The description names both the field and the method, so a failed lookup points at both
    // bindings that depend on this id.
    view = Utils.findRequiredView(source, R.id.timer_card, "field 'timerCard' and method 'startTimer'");
    owner.timerCard = Utils.castView(view, R.id.timer_card, "field 'timerCard'", CardView.class);
    // The debouncing listener drops a second tap that arrives before the first has been handled on
    // the main thread, so a double tap cannot start the timer twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        owner.startTimer(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback_card, "field 'feedbackCard' and method 'giveFeedback'");
    owner.feedbackCard = Utils.castView(view, R.id.feedback_card, "field 'feedbackCard'", CardView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        owner.giveFeedback(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_in_card, "field 'signInCard' and method 'signIn'");
    owner.signInCard = Utils.castView(view, R.id.sign_in_card, "field 'signInCard'", CardView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        owner.signIn(view);
      }
    });
    // The running-timer card is only stored as a field and gets no click handler.
    owner.timerRunningCard = Utils.castView(Utils.findRequiredView(source, R.id.timer_running_card, "field 'timerRunningCard'"), R.id.timer_running_card, "field 'timerRunningCard'", CardView.class);
    view = Utils.findRequiredView(source, R.id.break_button, "field 'breakButton' and method 'toggleBreak'");
    owner.breakButton = Utils.castView(view, R.id.break_button, "field 'breakButton'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        owner.toggleBreak(view);
      }
    });
    // This label and the edit button bound further down both call editStartClicked, so tapping
    // either opens the same edit flow.
    view = Utils.findRequiredView(source, R.id.start_time, "field 'startTimeLabel' and method 'editStartClicked'");
    owner.startTimeLabel = Utils.castView(view, R.id.start_time, "field 'startTimeLabel'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        owner.editStartClicked(view);
      }
    });
    owner.breakLengthLabel = Utils.castView(Utils.findRequiredView(source, R.id.break_time, "field 'breakLengthLabel'"), R.id.break_time, "field 'breakLengthLabel'", TextView.class);
    owner.timerLabel = Utils.castView(Utils.findRequiredView(source, R.id.timer, "field 'timerLabel'"), R.id.timer, "field 'timerLabel'", TextView.class);
    owner.timerIcon = Utils.castView(Utils.findRequiredView(source, R.id.timer_icon, "field 'timerIcon'"), R.id.timer_icon, "field 'timerIcon'", AppCompatImageView.class);
    owner.trackingToggleIcon = Utils.castView(Utils.findRequiredView(source, R.id.tracking_toggle_icon, "field 'trackingToggleIcon'"), R.id.tracking_toggle_icon, "field 'trackingToggleIcon'", AppCompatImageView.class);
    owner.trackingToggleText = Utils.castView(Utils.findRequiredView(source, R.id.tracking_toggle_text, "field 'trackingToggleText'"), R.id.tracking_toggle_text, "field 'trackingToggleText'", TextView.class);
    owner.unclassifiedCountText = Utils.castView(Utils.findRequiredView(source, R.id.unclassified_count_label, "field 'unclassifiedCountText'"), R.id.unclassified_count_label, "field 'unclassifiedCountText'", TextView.class);
    // Method-only binding: the view is not kept on the owner and only receives the listener.
    view = Utils.findRequiredView(source, R.id.stop_button, "method 'stopTimer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        owner.stopTimer(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_touch_area, "method 'toggleAutomation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        owner.toggleAutomation(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.auto_tracking_card, "method 'showUnclassifiedTimes'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        owner.showUnclassifiedTimes(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_start_button, "method 'editStartClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        owner.editStartClicked(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.new_block_card, "method 'createNewBlock'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        owner.createNewBlock(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.earnings_card, "method 'viewEarnings'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        owner.viewEarnings(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.stats_bar, "method 'toggleStatsDisplay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        owner.toggleStatsDisplay(view);
      }
    });
  }

  /**
   * The constructor keeps no reference to the owner or the views, so there is nothing to clear
   * here, and the owner's fields keep pointing at their views.
   */
  @Override
  public void unbind() {
    // Nothing to release.
  }
}
