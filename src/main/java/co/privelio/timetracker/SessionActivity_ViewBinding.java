/*
 * Binds the sign-in button to SessionActivity.signInClicked with a debounced listener.
 * findRequiredView throws if the layout has no actionButton view, and unbind has nothing to
 * release.
 */
package co.privelio.timetracker;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SessionActivity_ViewBinding implements Unbinder {
  @UiThread
  public SessionActivity_ViewBinding(final SessionActivity target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.actionButton, "method 'signInClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
  }
}
