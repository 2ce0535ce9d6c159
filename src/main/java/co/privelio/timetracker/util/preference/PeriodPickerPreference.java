/*
 * Dialog preference that edits the pay period. A spinner picks the unit, and either a length count
 * or, at spinner position 3, two days of the month are entered. Values live in Prefs under
 * payperiod.* keys: onBindDialogView loads them into the widgets, the spinner listener swaps which
 * input block is visible, and onDialogClosed checks and writes them back before rebuilding the
 * summary.
 */
package co.privelio.timetracker.util.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import co.privelio.timetracker.R;

import app.data.format.Prefs;

public class PeriodPickerPreference extends DialogPreference {
    public static final int ZERO = 0;
    public Context context;
    public AppCompatSpinner typeSpinner = null;
    public AppCompatEditText lengthEdit = null;
    public TextView unitText;
    public LinearLayout lengthLayout;
    public LinearLayout twiceLayout;
    public AppCompatEditText twiceDay1Edit = null;
    public AppCompatEditText twiceDay2Edit = null;

    public PeriodPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.dialogPreferenceStyle);

        this.context = context;

        setPositiveButtonText(context.getString(R.string.done));
        setNegativeButtonText(context.getString(R.string.cancel));
        setDialogTitle("");
    }

    /**
     * Unit 3 formats the two stored days into the twice-per-month text. Any other unit shows
     * "length unit-name", e.g. length 2 with a unit named "weeks" gives "2 weeks". A stored length
     * of 0 shows the not-set-up text instead.
     */
    public void updateSummary() {
        int payPeriodType = (int) Prefs.getInstance(context).getLong("payperiod.length.unit");
        if (payPeriodType == 3) {
            String d1Text = Prefs.getInstance(context).getLong("payperiod.twice_d1.value") + "";
            String d2Text = Prefs.getInstance(context).getLong("payperiod.twice_d2.value") + "";
            setSummary(context.getString(R.string.pay_period_twice_per_month, d1Text, d2Text));
        } else {
            String lengthString = Prefs.getInstance(context).getLong("payperiod.length.value") + "";
            // The stored unit indexes pay_period_names directly, so it has to be a valid position
            // in that array.
            String typeString = context.getResources().getStringArray(R.array.pay_period_names)[payPeriodType];

            // Format the summary
            if (lengthString.equals("0")) {
                setSummary(context.getString(R.string.not_set_up));
            } else {
                String summaryString = String.format("%s %s", lengthString, typeString);
                setSummary(summaryString);
            }
        }
    }

    public final void updateVisibility() {
        // Position 3 is the twice-per-month mode: it shows the two day fields and hides the length
        // field and its unit label.
        boolean isVis = typeSpinner.getSelectedItemPosition() == 3;
        if (isVis) {
            lengthLayout.setVisibility(View.GONE);
            twiceLayout.setVisibility(View.VISIBLE);
        } else {
            lengthLayout.setVisibility(View.VISIBLE);
            twiceLayout.setVisibility(View.GONE);

            String[] typeValues = context.getResources().getStringArray(R.array.pay_period_names);
            // The unit label repeats the name of the selected spinner entry.
            unitText.setText(typeValues[typeSpinner.getSelectedItemPosition()]);
        }
    }

    @Override
    public View onCreateDialogView() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.dialog_period_picker, null);
        typeSpinner = v.findViewById(R.id.period_pick_dialog_type_spinner);
        unitText = v.findViewById(R.id.period_pick_dialog_unit_text);
        lengthEdit = v.findViewById(R.id.period_pick_number_edittext);
        lengthLayout = v.findViewById(R.id.period_pick_length_layout);
        twiceLayout = v.findViewById(R.id.period_pick_twice_layout);
        twiceDay1Edit = v.findViewById(R.id.period_pick_number_twice_d1_edittext);
        twiceDay2Edit = v.findViewById(R.id.period_pick_number_twice_d2_edittext);

        // Runs on each selection so the visible inputs follow the spinner while the dialog is
        // open.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return v;
    }

    @Override
    public void onBindDialogView(View v) {
        super.onBindDialogView(v);

        // Get the persisted values from SharedPrefs
        lengthEdit.setText(Long.toString(Prefs.getInstance(context).getLong("payperiod.length.value")));
        twiceDay1Edit.setText(Long.toString(Prefs.getInstance(context).getLong("payperiod.twice_d1.value")));
        twiceDay2Edit.setText(Long.toString(Prefs.getInstance(context).getLong("payperiod.twice_d2.value")));

        // updateVisibility is called directly after setSelection rather than relying on the
        // listener, so the correct block shows as soon as the dialog binds.
        long unitValue = Prefs.getInstance(context).getLong("payperiod.length.unit");
        typeSpinner.setSelection((int) unitValue);

        updateVisibility();
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            if (!callChangeListener(lengthEdit.getText())) {
                return;
            } else {
                try {
                    Prefs prefs = Prefs.getInstance(context);
                    // The unit is saved in both branches, but only the active mode's numbers are
                    // written; the other mode keeps its old values.
                    long pickedValueUnit = typeSpinner.getSelectedItemPosition();
                    // Save values to persistence
                    if (typeSpinner.getSelectedItemPosition() == 3) {
                        long pickedValueD1 = Long.valueOf(twiceDay1Edit.getText().toString());
                        long pickedValueD2 = Long.valueOf(twiceDay2Edit.getText().toString());
                        // Values below 1 go to the same catch as unparsable text, so 0 or a
                        // negative number shows the invalid-number toast and nothing is saved, not
                        // even the unit.
                        if ((pickedValueD1 < 1) || (pickedValueD2 < 1)) {
                            throw new NumberFormatException();
                        }
                        Prefs.getInstance(context).putLong("payperiod.twice_d1.value", pickedValueD1);
                        Prefs.getInstance(context).putLong("payperiod.twice_d2.value", pickedValueD2);
                    } else {
                        long pickedValueLength = Long.valueOf(lengthEdit.getText().toString());
                        if (pickedValueLength < 1) {
                            throw new NumberFormatException();
                        }
                        Prefs.getInstance(context).putLong("payperiod.length.value", pickedValueLength);
                    }
                    prefs.putLong("payperiod.length.unit", pickedValueUnit);
                    // Rebuild summary
                    updateSummary();
                    // The listener is called a second time after saving, always with the length
                    // text, even in twice-per-month mode.
                    callChangeListener(lengthEdit.getText());
                } catch (NumberFormatException e) {
                    Toast.makeText(context, R.string.preferences_invalid_number, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public Object onGetDefaultValue(TypedArray arr, int index) {
        return arr.getInteger(index, 0);
    }

    /**
     * The summary comes only from Prefs; the restore flag and the XML default are ignored.
     */
    public void onSetInitialValue(boolean restoreValue, Object defaultValueObj) {
        updateSummary();
    }
}
