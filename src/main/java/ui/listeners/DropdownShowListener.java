/*
 * When the dialog appears, opens the suggestion list of the given autocomplete field. Any
 * exception from showDropDown is reported to Crashlytics and not rethrown, so it does not escape
 * the show callback.
 */
package ui.listeners;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class DropdownShowListener implements DialogInterface.OnShowListener
{
    public final void onShow(DialogInterface dialog)
    {
        try
        {
            autoCompleteText.showDropDown();
        }
        catch( Exception err )
        {
            FirebaseCrashlytics.getInstance().recordException(err);
        }
    }

    public DropdownShowListener(AutoCompleteTextView autoCompleteText)
    {
        this.autoCompleteText = autoCompleteText;
    }


    public final AutoCompleteTextView autoCompleteText;
}
