/*
 * Dialog button handler that finishes the FragmentActivity given at construction, leaving the
 * dialog itself untouched.
 */
package app.data.format;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

public final class FinishClickListener implements DialogInterface.OnClickListener {

    public final FragmentActivity activity;

    public FinishClickListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
