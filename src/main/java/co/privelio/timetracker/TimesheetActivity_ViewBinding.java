/*
 * Connects TimesheetActivity's pager field to the layout and wires the report button to
 * generateReport. The click goes through a DebouncingOnClickListener, which drops rapid repeat
 * clicks. The button must exist in the layout, or the lookup fails with the quoted method
 * description.
 */
package co.privelio.timetracker;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TimesheetActivity_ViewBinding implements Unbinder {
  @UiThread
  public TimesheetActivity_ViewBinding(final TimesheetActivity target, View source) {
    target.timesheetPager = Utils.castView(Utils.findRequiredView(source, R.id.timesheet_pager, "field 'timesheetPager'"), R.id.timesheet_pager, "field 'timesheetPager'", ViewPager.class);
    {
      View view = Utils.findRequiredView(source, R.id.report_button, "method 'generateReport'");
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View clicked) {
            target.generateReport(clicked);
          }
        });
    }
  }

  /**
   * Nothing is cleared, so the pager field and click listener stay set after unbind.
   */
  @Override
  @UiThread
  public void unbind() {
  }
}
