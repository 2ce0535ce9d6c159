/*
 * Submits an input dialog when an entry is picked from the AutoCompleteTextView's dropdown,
 * reading the field instead of the clicked item.
 */
package app.data.format;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

public final class InputItemClickListener implements AdapterView.OnItemClickListener {

    public final TextCallback callback;
    public final AutoCompleteTextView input;
    public final Dialog dialog;

    public InputItemClickListener(TextCallback callback, AutoCompleteTextView input, Dialog dialog) {
        this.callback = callback;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Delivers the field's text untrimmed, then dismisses.
        String inputText = input.getText().toString();
        // position and id are ignored, and the text is taken from the field as it stands when the
        // click arrives.
        callback.onTextEntered(inputText);
        dialog.dismiss();
    }
}
