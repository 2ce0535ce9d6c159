/*
 * Binds OnboardingActivity's pager field to the required ViewPager in the layout, throwing if the
 * id is missing or not a ViewPager. There are no click listeners, so unbind has nothing to
 * release.
 */
package co.privelio.timetracker;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class OnboardingActivity_ViewBinding implements Unbinder {
  @UiThread
  public OnboardingActivity_ViewBinding(OnboardingActivity owner, View source) {
    owner.pager = Utils.castView(Utils.findRequiredView(source, R.id.pager, "field 'pager'"), R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    // Nothing to release.
  }
}
