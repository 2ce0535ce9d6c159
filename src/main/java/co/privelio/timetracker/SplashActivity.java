package co.privelio.timetracker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.main.core.BatchCommitCallback;
import app.main.core.TimesheetSaveCallback;
import app.account.StartUpHelper;

import c.b.c.i_2;

import app.util.AppHelpers;

import f.c.a.d.p.a_2;
import f.c.a.d.p.g_2;

public class SplashActivity extends i_2 {

    public static final int FLAG_NONE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        // A missing flag counts as a first run, so a fresh install is a first run until the flag
        // is written below.
        boolean firstRun = prefs.getBoolean("first_run", true);
        if (firstRun) {
            AppHelpers.logOneTimeEvent(this, "app_first_launch");
        }

        StartUpHelper.bootstrap()
                .f(new TimesheetSaveCallback(this, !firstRun))
                .d(new BatchCommitCallback(this));

        if (firstRun) {
            // The flag is cleared before remote config finishes, so a later launch is never
            // treated as first even if this one is interrupted.
            prefs.edit().putBoolean("first_run", false).apply();

            StartUpHelper.loadRemoteConfig()
                    .h(new a_2() {
                        @Override
                        public Object a(@NonNull g_2 task) {
                            Intent intent = new Intent();
                            intent.setClass(SplashActivity.this, OnboardingActivity.class);
                            startActivity(intent);
                            return null;
                        }
                    });

            // A first run skips the splash layout. Onboarding starts only once the remote config
            // task completes.
            return;
        }

        StartUpHelper.loadRemoteConfig();

        int res = R.layout.activity_splash;
        setContentView(res);

        TextView stagingVersionTextView = (TextView) findViewById(R.id.staging_version_label);
    }
}
