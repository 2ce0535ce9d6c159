/*
 * Runs as a dialog button handler. It parses the amount, saves the project, rate and default flag
 * through AuthManager, writes project and rate into the editor's block, refreshes its display,
 * then hides the keyboard. The block is reached through owner.activity, while the keyboard uses
 * the separate activity field.
 */
package ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;

import app.BlockDetailsRef;

import app.account.AuthManager;

import androidx.appcompat.app.AppCompatActivity;

import co.privelio.timetracker.BlockDetailsActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;

/**
 * Stores project, rate and break flag as the default project and applies project and rate to the
 * block, which the editor saves when it is left, and hides the keyboard.
 */
public final class BlockDetailsSaveListener implements DialogInterface.OnClickListener
{
    public final void onClick(DialogInterface dialog, int which)
    {
        // The amount stays 0.0 when parsing fails, so an empty amount field saves a rate of 0.0
        // after the error is reported to Crashlytics.
        double amount = 0.0;
        try
        {
            String amountText = amountEdit.getText().toString();
            // parse reads only the leading number, so with a dot as the decimal separator "12.5h"
            // gives 12.5 and the trailing text is dropped.
            Number number = NumberFormats.numberFormat.parse(amountText);
            amount = number.doubleValue();
        }
        catch( ParseException e )
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        String project = projectEdit.getText().toString();
        boolean useAsDefault = useAsDefaultBox.isChecked();
        AuthManager.instance.setDefaultProject(project, amount, useAsDefault);
        BlockDetailsActivity blockDetailsActivity = owner.activity;
        blockDetailsActivity.block.setHourly_rate(amount);
        blockDetailsActivity.block.setProject(project);
        // These are called after both setters so the displayed project, rate and totals reflect
        // the new values.
        blockDetailsActivity.updateProjectAndRate();
        blockDetailsActivity.refreshTotals();
        // Hiding is skipped when the activity has no window or no input method service; it uses
        // the project field's window token.
        Window window = activity.getWindow();
        if( window != null )
        {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if( inputMethodManager != null )
            {
                inputMethodManager.hideSoftInputFromWindow(projectEdit.getWindowToken(), 0);
            }
        }
    }

    public BlockDetailsSaveListener(EditText amountEdit, AutoCompleteTextView projectEdit, CheckBox useAsDefaultBox, BlockDetailsRef owner, AppCompatActivity activity)
    {
        this.amountEdit = amountEdit;
        this.projectEdit = projectEdit;
        this.useAsDefaultBox = useAsDefaultBox;
        this.owner = owner;
        this.activity = activity;
    }


    public final EditText amountEdit;
    public final AutoCompleteTextView projectEdit;
    public final CheckBox useAsDefaultBox;
    public final BlockDetailsRef owner;
    public final AppCompatActivity activity;
}
