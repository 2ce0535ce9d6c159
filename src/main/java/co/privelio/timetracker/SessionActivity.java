/*
 * Sign-in screen. A button click starts Google sign-in, and the returning activity result becomes
 * a User task whose completion decides what happens next. On success it opens HomeActivity and
 * closes this screen. On error it records the error and shows a toast. A cancelled sign-in leaves
 * the screen as it is.
 */
package co.privelio.timetracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.appcompat.app.AppCompatActivity;

import co.privelio.timetracker.model.User;

import app.account.GoogleSignInHelper;
import app.data.format.ToastWrapper;
import app.util.AppHelpers;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SessionActivity extends AppCompatActivity {

    public static final int ZERO_VALUE = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Unlike PaywallActivity, the request code isn't checked; every result goes to the sign-in
        // helper.
        Task<User> task = GoogleSignInHelper.handleSignInResult(this, requestCode, data);
        task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<User>() {
            @Override
            public void onComplete(@NonNull Task<User> task) {
                // A cancelled sign-in leaves the user on this screen.
                if (task.isCanceled()) return;
                // The exception goes to Crashlytics and the user stays here to try again.
                if (task.getException() != null) {
                    FirebaseCrashlytics.getInstance().recordException(task.getException());
                    ToastWrapper.makeText(SessionActivity.this, R.string.load_error_message, Toast.LENGTH_LONG).show();
                } else {
                    AppHelpers.logEventByResource(SessionActivity.this, R.string.session_login);
                    Intent intent = new Intent();
                    intent.setClass(SessionActivity.this, HomeActivity.class);
                    startActivity(intent);
                    // finish takes this screen off the back stack, so back from HomeActivity
                    // doesn't return to sign-in.
                    finish();
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session);
        ButterKnife.bind(this);
        AppHelpers.logEventByResource(this, R.string.session_activity_shown);
    }

    @OnClick
    public void signInClicked(View view) {
        AppHelpers.logEventByResource(this, R.string.session_login_attempt);
        GoogleSignInHelper.startGoogleSignIn(this);
    }
}
