/*
 * Decides between first-launch onboarding and the normal splash screen, starting app bootstrap and
 * remote config loading in both cases. A "first_run" flag in the AppPrefs file is true until the
 * first launch clears it; the bootstrap success callback is told whether this is a returning
 * launch.
 */
package co.privelio.timetracker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.main.core.BatchCommitCallback;
import app.main.core.TimesheetSaveCallback;
import app.account.StartUpHelper;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppHelpers;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public class SplashActivity extends AppCompatActivity {

    public static final int FLAG_NONE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        boolean firstRun = prefs.getBoolean("first_run", true);
        if (firstRun) {
            AppHelpers.logOneTimeEvent(this, "app_first_launch");
        }

        StartUpHelper.bootstrap()
                .addOnSuccessListener(new TimesheetSaveCallback(this, !firstRun))
                .addOnFailureListener(new BatchCommitCallback(this));

        if (firstRun) {
            // The flag is cleared at once, so a later launch takes the returning path even if
            // onboarding never opened.
            prefs.edit().putBoolean("first_run", false).apply();

            // continueWith runs after the remote config task ends whether it succeeded or failed,
            // so onboarding opens either way.
            StartUpHelper.loadRemoteConfig()
                    .continueWith(new Continuation() {
                        @Override
                        public Object then(@NonNull Task task) {
                            Intent intent = new Intent();
                            intent.setClass(SplashActivity.this, OnboardingActivity.class);
                            startActivity(intent);
                            return null;
                        }
                    });

            return;
        }

        StartUpHelper.loadRemoteConfig();

        setContentView(R.layout.activity_splash);

        TextView stagingVersionTextView = findViewById(R.id.staging_version_label);
    }
}
