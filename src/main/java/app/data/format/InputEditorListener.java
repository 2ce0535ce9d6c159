/*
 * Treats the keyboard's Done action in an AutoCompleteTextView as a submit: the field text goes to
 * the TextCallback and the dialog is dismissed.
 */
package app.data.format;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

public final class InputEditorListener implements TextView.OnEditorActionListener {

    public final TextCallback callback;
    public final AutoCompleteTextView input;
    public final Dialog dialog;

    public InputEditorListener(TextCallback callback, AutoCompleteTextView input, Dialog dialog) {
        this.callback = callback;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE is consumed. Returning false for other actions leaves them to
        // default handling. The text is passed untrimmed, unlike in InputOkListener.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String inputText = input.getText().toString();
            callback.onTextEntered(inputText);
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
