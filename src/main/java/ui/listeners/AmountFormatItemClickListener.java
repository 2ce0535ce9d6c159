/*
 * When an entry is picked from the autocomplete list, fills the amount field with that project's
 * hourly rate from AuthManager, formatted with the shared NumberFormat.
 */
package ui.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import app.account.AuthManager;

public final class AmountFormatItemClickListener implements AdapterView.OnItemClickListener
{
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Uses the field's current text rather than the clicked position or id to pick the
        // project.
        String project = autoCompleteText.getText().toString();
        double amount = AuthManager.instance.getHourlyRate(project);
        String formatted = NumberFormats.numberFormat.format(amount);
        amountEditText.setText(formatted);
    }

    public AmountFormatItemClickListener(AutoCompleteTextView autoCompleteText, EditText amountEditText)
    {
        this.autoCompleteText = autoCompleteText;
        this.amountEditText = amountEditText;
    }


    public final AutoCompleteTextView autoCompleteText;
    public final EditText amountEditText;
}
