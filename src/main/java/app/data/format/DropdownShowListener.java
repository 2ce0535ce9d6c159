/*
 * Opens the suggestion list of an AutoCompleteTextView as soon as its dialog is shown.
 */
package app.data.format;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Listener to open the dropdown list once the dialog pops up
 */
public final class DropdownShowListener implements DialogInterface.OnShowListener {

    public final AutoCompleteTextView input;

    public DropdownShowListener(AutoCompleteTextView input) {
        this.input = input;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Any exception from showDropDown is reported to Crashlytics and swallowed, so the dialog
        // stays up without its list instead of crashing.
        try {
            input.showDropDown();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
