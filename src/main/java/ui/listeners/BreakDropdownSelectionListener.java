package ui.listeners;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import co.privelio.timetracker.R;
import co.privelio.timetracker.widget.BreakDropdown;

import app.data.format.BreakInputListener;
import app.data.format.CancelClickListener;

// Called to select the break duration based upon the newly selected item in the break dropdown
public class BreakDropdownSelectionListener implements AdapterView.OnItemSelectedListener
{
    public final BreakDropdown dropdown;

    // Listener simply identifies the BreakDropdown at this point
    public BreakDropdownSelectionListener(BreakDropdown dropdown)
    {
        this.dropdown = dropdown;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Selections made while initializing is true are ignored entirely.
        if( this.dropdown.initializing )
            return;

        // entry 5 asks for a custom break length in a dialog
        if( position == 5 )
        {
            // Resets the dropdown to entry 0 before the dialog opens. Cancelling the dialog
            // therefore leaves entry 0 selected.
            this.dropdown.setSelection(0);
            AppCompatActivity context = this.dropdown.context;
            BreakDialogResultHandler resultHandler = new BreakDialogResultHandler(this);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.break_in_minutes);
            EditText breakInput = new EditText(context);
            // Plain numbers only, so no sign or decimal point can be typed.
            breakInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            builder.setView(breakInput);  // numeric input for the break length in minutes
            builder.setPositiveButton("OK", new BreakInputListener(resultHandler, breakInput));
            builder.setNegativeButton("Cancel", new CancelClickListener());
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else
        {
            // durationValues needs an entry at every position the dropdown can report except 5.
            // The chosen value becomes durationMillis and goes to breakListener.
            this.dropdown.durationMillis = this.dropdown.durationValues.get(position).longValue();
            long millis = this.dropdown.durationValues.get(position).longValue();
            this.dropdown.breakListener.updateBreakLength(millis);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView){ }
}
