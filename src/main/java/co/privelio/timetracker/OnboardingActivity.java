package co.privelio.timetracker;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import c.l.b.e_2;

import co.privelio.timetracker.model.User;

import app.timesheet.ui.OnboardingPagerAdapter;
import app.timesheet.ui.OnboardingPageFragment;
import app.account.GoogleSignInHelper;
import app.data.format.ToastWrapper;
import app.util.AppHelpers;

import f.c.a.d.p.c_2;
import f.c.a.d.p.d0;
import f.c.a.d.p.g_2;
import f.c.a.d.p.i_2;

public class OnboardingActivity extends e_2 implements OnboardingPageFragment.OnboardingActionListener {

  public static final int defaultResult = 0;

  @BindView(R.id.pager)
  public ViewPager pager;

  /**
   * Makes onNextClicked run once, so repeated taps start HomeActivity and log onboarding_finish
   * only a single time. It is never reset.
   */
  public boolean finishing = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_onboarding);
    ButterKnife.bind(this);
    // Instantiate a PagerAdapter.
    PagerAdapter mPagerAdapter = new OnboardingPagerAdapter(v());
    pager.setAdapter(mPagerAdapter);
    // Logged on every onCreate, so a recreated activity logs onboarding_start again.
    AppHelpers.logFirebaseEvent(this, "onboarding_start", new Bundle());
  }

  @Override
  public void onNextClicked() {
    if (!finishing) {
      finishing = true;
      AppHelpers.logFirebaseEvent(this, "onboarding_finish", new Bundle());
      Intent intent = new Intent();
      intent.setClass(OnboardingActivity.this, HomeActivity.class);
      startActivity(intent);
      finish();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every activity result is passed on along with its request code, whatever that code is.
    g_2<User> task = GoogleSignInHelper.handleSignInResult(this, requestCode, data);
    ((d0) task).c(i_2.a, new c_2<User>() {
      @Override
      public void a(@NonNull g_2<User> task) {
        // A non-null task.l() is reported and shown as a load-error toast, and onboarding stays
        // open. Otherwise the user goes to HomeActivity.
        if (task.l() != null) {
          f.c.c.o.e_2.a().b(task.l());
          ToastWrapper.makeText(OnboardingActivity.this, R.string.load_error_message, Toast.LENGTH_LONG).show();
        } else {

          AppHelpers.logEvent(OnboardingActivity.this, "onboarding_login");
          Intent intent = new Intent();
          intent.setClass(OnboardingActivity.this, HomeActivity.class);
          startActivity(intent);
          finish();
        }
      }
    });
  }

  // When the user hits the Back button.
  @Override
  public void onBackPressed() {
    // Back only steps between pages after the first. On page 0 it calls h.a() rather than
    // super.onBackPressed().
    if (pager.getCurrentItem() == 0) {
      h.a();
    } else {
      // Otherwise, select the previous step.
      pager.setCurrentItem(pager.getCurrentItem() - 1);
    }
  }
}
