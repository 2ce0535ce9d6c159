/*
 * OK-button handler for an input dialog that passes the field's text to the TextCallback.
 */
package app.data.format;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.AutoCompleteTextView;

public final class InputOkListener implements DialogInterface.OnClickListener {

    public final AutoCompleteTextView input;
    public final TextCallback callback;

    public InputOkListener(AutoCompleteTextView input, TextCallback callback) {
        this.input = input;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d("DialogUtil", "selected ok");
        String inputText = input.getText().toString();
        // Leading and trailing whitespace is removed, so a field of only spaces arrives as an
        // empty string, and the callback still runs.
        inputText = inputText.trim();
        callback.onTextEntered(inputText);
    }
}
