package co.privelio.timetracker;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.veldavex.DebouncedClickListener;

public class SessionActivity_ViewBinding implements Unbinder {
  @UiThread
  public SessionActivity_ViewBinding(final SessionActivity target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.actionButton, "method 'signInClicked'");
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View p0) {
        target.signInClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
  }
}
