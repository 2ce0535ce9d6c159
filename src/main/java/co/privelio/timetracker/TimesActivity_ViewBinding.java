/*
 * Connects TimesActivity's view fields to its layout. The constructor finds each view in source by
 * id, casts it to the field's type and assigns it to the target. If a view is missing or has
 * another type, Utils fails with the quoted field description. unbind does nothing, so the target
 * keeps its views.
 */
package co.privelio.timetracker;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TimesActivity_ViewBinding implements Unbinder {
  @UiThread
  public TimesActivity_ViewBinding(TimesActivity target, View source) {
    // Each lookup follows the same pattern: find the view by id, cast it to the field's type, then
    // store it on the target.
    target.theRecyclerView = Utils.castView(Utils.findRequiredView(source, R.id.card_recycler, "field 'theRecyclerView'"), R.id.card_recycler, "field 'theRecyclerView'", RecyclerView.class);
    // The overtimeSection view is required and type-checked like the others, but it is held only
    // in this local and not assigned to the target.
    ConstraintLayout overtimeSection = Utils.castView(Utils.findRequiredView(source, R.id.overtimeSection, "field 'overtimeSection'"), R.id.overtimeSection, "field 'overtimeSection'", ConstraintLayout.class);
    target.summarySection = Utils.castView(Utils.findRequiredView(source, R.id.summarySection, "field 'summarySection'"), R.id.summarySection, "field 'summarySection'", LinearLayout.class);
    target.dailyOTLabel = Utils.castView(Utils.findRequiredView(source, R.id.dailyOTSummary, "field 'dailyOTLabel'"), R.id.dailyOTSummary, "field 'dailyOTLabel'", TextView.class);
    target.weeklyOTLabel = Utils.castView(Utils.findRequiredView(source, R.id.weeklyOTSummary, "field 'weeklyOTLabel'"), R.id.weeklyOTSummary, "field 'weeklyOTLabel'", TextView.class);
    target.otValueLabel = Utils.castView(Utils.findRequiredView(source, R.id.ot_pay_value, "field 'otValueLabel'"), R.id.ot_pay_value, "field 'otValueLabel'", TextView.class);
    target.totalTimeLabel = Utils.castView(Utils.findRequiredView(source, R.id.total_time, "field 'totalTimeLabel'"), R.id.total_time, "field 'totalTimeLabel'", TextView.class);
    target.netEarningsLabel = Utils.castView(Utils.findRequiredView(source, R.id.net_earning, "field 'netEarningsLabel'"), R.id.net_earning, "field 'netEarningsLabel'", TextView.class);
    target.taxLabel = Utils.castView(Utils.findRequiredView(source, R.id.tax_value, "field 'taxLabel'"), R.id.tax_value, "field 'taxLabel'", TextView.class);
    target.reimbursementLabel = Utils.castView(Utils.findRequiredView(source, R.id.reimbursement_value, "field 'reimbursementLabel'"), R.id.reimbursement_value, "field 'reimbursementLabel'", TextView.class);
    target.otherIncomeLabel = Utils.castView(Utils.findRequiredView(source, R.id.other_income_value, "field 'otherIncomeLabel'"), R.id.other_income_value, "field 'otherIncomeLabel'", TextView.class);
  }

  /**
   * Nothing is cleared here, so the view references set in the constructor stay on the target.
   */
  @Override
  @UiThread
  public void unbind() {
  }
}
