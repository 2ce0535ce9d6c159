/*
 * Runs the onboarding pager and leaves for HomeActivity by one of two routes: the pages' next
 * action, or a completed sign-in result. The finishing flag stops the next action from launching
 * HomeActivity more than once. Sign-in results are resolved through GoogleSignInHelper, and the
 * outcome is handled on the main thread. Back steps through the pages before leaving.
 */
package co.privelio.timetracker;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.fragment.app.FragmentActivity;

import co.privelio.timetracker.model.User;

import app.timesheet.ui.OnboardingPagerAdapter;
import app.timesheet.ui.OnboardingPageFragment;
import app.account.GoogleSignInHelper;
import app.data.format.ToastWrapper;
import app.util.AppHelpers;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class OnboardingActivity extends FragmentActivity implements OnboardingPageFragment.OnboardingActionListener {

  public static final int defaultResult = 0;

  @BindView(R.id.pager)
  public ViewPager pager;

  /**
   * Set on the first next action and never cleared, so later calls within this instance do
   * nothing.
   */
  public boolean finishing = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_onboarding);
    ButterKnife.bind(this);
    // Instantiate a PagerAdapter.
    PagerAdapter mPagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager());
    pager.setAdapter(mPagerAdapter);
    AppHelpers.logFirebaseEvent(this, "onboarding_start", new Bundle());
  }

  @Override
  public void onNextClicked() {
    // A repeated tap while the activity is closing would otherwise start a second HomeActivity.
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
    // Every result is handed to the helper whatever its requestCode, and the returned task decides
    // what happens next.
    Task<User> task = GoogleSignInHelper.handleSignInResult(this, requestCode, data);
    // The listener runs on the main thread because it shows a toast or starts an activity.
    task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<User>() {
      @Override
      public void onComplete(@NonNull Task<User> task) {
        // A failed task is reported and shown as a load-error toast, and onboarding stays
        // open. Otherwise the user goes to HomeActivity. A cancelled sign-in changes nothing.
        if (task.isCanceled()) return;
        if (task.getException() != null) {
          FirebaseCrashlytics.getInstance().recordException(task.getException());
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
    // Back only steps between pages after the first. On page 0 it does the default Back.
    if (pager.getCurrentItem() == 0) {
      super.onBackPressed();
    } else {
      // Otherwise, select the previous step.
      pager.setCurrentItem(pager.getCurrentItem() - 1);
    }
  }
}
