/*
 * Calls Home's startSignIn when the dialog button is pressed; neither the dialog nor which button
 * was pressed is checked.
 */
package app;

import android.content.DialogInterface;

import co.privelio.timetracker.HomeActivity;

/**
 * Dialog button that opens the sign-in screen from Home.
 */
public final class SignInClickListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;

    public SignInClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startSignIn();
    }
}
