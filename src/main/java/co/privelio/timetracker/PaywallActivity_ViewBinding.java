/*
 * Connects the paywall layout's views to PaywallActivity's click handlers; ButterKnife.bind in
 * onCreate reaches this constructor. Each listener is a DebouncingOnClickListener, which ignores
 * rapid repeat taps.
 */
package co.privelio.timetracker;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PaywallActivity_ViewBinding implements Unbinder {
  @UiThread
  public PaywallActivity_ViewBinding(final PaywallActivity target, View source) {
    View view;
    // The expand and corona buttons are looked up with plain findViewById and skipped when absent,
    // so a layout may leave them out.
    view = source.findViewById(R.id.purchase_expand_button);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.purchaseExpand(p0);
        }
      });
    }
    // findRequiredView throws if the id is missing, so both paywall layouts must contain the
    // monthly and annual buttons.
    view = Utils.findRequiredView(source, R.id.purchase_button_monthly, "method 'purchase2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.purchase2(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.purchase_button_annual, "method 'purchase3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.purchase3(p0);
      }
    });
    view = source.findViewById(R.id.corona_button);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.setCoronaUser(p0);
        }
      });
    }
  }

  /**
   * Nothing is kept, so there is nothing to release.
   */
  @Override
  public void unbind() {
  }
}
