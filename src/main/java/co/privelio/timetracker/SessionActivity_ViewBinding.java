package co.privelio.timetracker;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import app.veldavex.b_2;
import app.veldavex.c_2;

public class SessionActivity_ViewBinding implements Unbinder {
  @UiThread
  public SessionActivity_ViewBinding(final SessionActivity target, View source) {
    View view;
    view = c_2.c(source, R.id.actionButton, "method 'signInClicked'");
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p0) {
        target.signInClicked(p0);
      }
    });
  }

  @Override
  public void a() {
  }
}
