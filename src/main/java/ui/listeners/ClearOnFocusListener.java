/*
 * Clears the wrapped text field each time it gains focus; losing focus leaves the text as it is.
 */
package ui.listeners;

import android.view.View;
import android.widget.EditText;

public final class ClearOnFocusListener implements View.OnFocusChangeListener
{
    public final void onFocusChange(View view, boolean hasFocus)
    {
        if( hasFocus )
            this.editText.setText("");
    }


    public ClearOnFocusListener(EditText editText)
    {
        this.editText = editText;
    }


    public final EditText editText;
}
