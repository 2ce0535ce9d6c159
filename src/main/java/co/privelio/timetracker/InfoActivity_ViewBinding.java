/*
 * Wires InfoActivity to its layout: the two label views are stored on the owner, and six button
 * ids each get a debounced listener that calls the matching tap handler. A missing id or wrong
 * widget type throws while the constructor runs. Nothing is retained, so unbind has no work to do.
 */
package co.privelio.timetracker;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InfoActivity_ViewBinding implements Unbinder {
  @UiThread
  public InfoActivity_ViewBinding(final InfoActivity owner, View source) {
    // Both labels must exist as TextViews, or binding throws with the quoted field name.
    owner.versionText = Utils.castView(Utils.findRequiredView(source, R.id.versionText, "field 'versionText'"), R.id.versionText, "field 'versionText'", TextView.class);
    owner.buildText = Utils.castView(Utils.findRequiredView(source, R.id.buildText, "field 'buildText'"), R.id.buildText, "field 'buildText'", TextView.class);
    // The buttons are not stored on the owner. Each one only receives a listener.
    View view;
    view = Utils.findRequiredView(source, R.id.siteButton, "method 'onTapWebsite'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // castParam checks that the clicked view is a Button and throws otherwise. Its result is
        // dropped because the handlers take no parameters.
        Utils.castParam(view, "doClick", 0, "onTapWebsite", 0, Button.class);
        owner.onTapWebsite();
      }
    });
    view = Utils.findRequiredView(source, R.id.rateButton, "method 'onTapRate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        Utils.castParam(view, "doClick", 0, "onTapRate", 0, Button.class);
        owner.onTapRate();
      }
    });
    view = Utils.findRequiredView(source, R.id.emailButton, "method 'onTapSendEmail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        Utils.castParam(view, "doClick", 0, "onTapSendEmail", 0, Button.class);
        owner.onTapSendEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.faqButton, "method 'onTapFAQ'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        Utils.castParam(view, "doClick", 0, "onTapFAQ", 0, Button.class);
        owner.onTapFAQ();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacyButton, "method 'onTapPrivacyPolicy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        Utils.castParam(view, "doClick", 0, "onTapPrivacyPolicy", 0, Button.class);
        owner.onTapPrivacyPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.termsButton, "method 'onTapTerms'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        Utils.castParam(view, "doClick", 0, "onTapTerms", 0, Button.class);
        owner.onTapTerms();
      }
    });
  }

  /**
   * The constructor holds no references after it returns, so there are no listeners or fields to
   * release.
   */
  @Override
  public void unbind() {
    // Nothing to release.
  }
}
