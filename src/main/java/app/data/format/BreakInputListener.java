/*
 * Turns the minutes typed into a break dialog's field into milliseconds and pushes that length
 * into the dropdown reached through the host's listener. The host must be a
 * BreakDialogResultHandler with a non-null listener, or the cast or null check throws.
 */
package app.data.format;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import co.privelio.timetracker.R;
import ui.listeners.BreakDialogResultHandler;
import ui.listeners.BreakDropdownSelectionListener;

import java.util.Objects;

public final class BreakInputListener implements DialogInterface.OnClickListener {

    public final BreakHost host;
    public final EditText breakInput;

    public BreakInputListener(BreakHost host, EditText breakInput) {
        this.host = host;
        this.breakInput = breakInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String minutesStr = breakInput.getText().toString();
        BreakDropdownSelectionListener changeHandler = ((BreakDialogResultHandler) host).listener;
        Objects.requireNonNull(changeHandler);
        long millis;
        try {
            // Typing 45 gives 45 * 60 * 1000 = 2,700,000 ms. Empty or non-numeric text falls to
            // the catch, which uses 0 and shows a long toast.
            millis = Long.parseLong(minutesStr) * 60L * 1000L;
        } catch (NumberFormatException exc) {
            millis = 0;
            ToastWrapper.makeText(changeHandler.dropdown.context, R.string.invalid_break, Toast.LENGTH_LONG).show();
        }
        // populateAdapter runs after durationMillis is set, so any read of that field there sees
        // the new length.
        changeHandler.dropdown.breakListener.updateBreakLength(millis);
        changeHandler.dropdown.durationMillis = millis;
        changeHandler.dropdown.populateAdapter();
    }
}
