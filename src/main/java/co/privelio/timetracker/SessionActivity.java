package co.privelio.timetracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.OnClick;

import c.b.c.i_2;

import co.privelio.timetracker.model.User;

import app.account.GoogleSignInHelper;
import app.data.format.ToastWrapper;
import app.util.AppHelpers;

import f.c.a.d.p.c_2;
import f.c.a.d.p.g_2;
import f.c.c.o.e_2;

public class SessionActivity extends i_2 {

    public static final int ZERO_VALUE = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        g_2<User> task = GoogleSignInHelper.handleSignInResult(this, requestCode, data);
        ((f.c.a.d.p.d0) task).c(f.c.a.d.p.i_2.a, new c_2<User>() {
            @Override
            public void a(@NonNull g_2<User> task) {
                if (task.l() != null) {
                    e_2.a().b(task.l());
                    ToastWrapper.makeText(SessionActivity.this, R.string.load_error_message, Toast.LENGTH_LONG).show();
                } else {
                    AppHelpers.logEventByResource(SessionActivity.this, R.string.session_login);
                    Intent intent = new Intent();
                    intent.setClass(SessionActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session);
        ButterKnife.a(this);
        AppHelpers.logEventByResource(this, R.string.session_activity_shown);
    }

    @OnClick
    public void signInClicked(View view) {
        AppHelpers.logEventByResource(this, R.string.session_login_attempt);
        GoogleSignInHelper.startGoogleSignIn(this);
    }
}
