/*
 * Dialog preference that edits two daily overtime tiers, each a multiplier picked from a spinner
 * plus an hours threshold typed into a field. onCreateDialogView inflates the layout and caches
 * the four widgets, and onBindDialogView fills them from Prefs, with hours defaulting to 8 and 12.
 * On confirm, onDialogClosed writes the hours, the spinner labels and the spinner positions under
 * six keys, then rebuilds the summary. onSetInitialValue reads the same keys, so a summary appears
 * before the dialog is ever opened.
 */
package co.privelio.timetracker.util.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import co.privelio.timetracker.R;

import app.data.format.Prefs;

import java.util.Locale;

public class DailyOvertimePreference extends DialogPreference {

    /**
     * Used for string resources, the layout inflater and every Prefs lookup.
     */
    public Context context;
    public AppCompatSpinner coefSpinner1 = null;
    public AppCompatEditText hoursEdit1 = null;
    public AppCompatSpinner coefSpinner2 = null;
    public AppCompatEditText hoursEdit2 = null;

    /**
     * The six Prefs keys are fixed in the constructor. Label and position are stored separately so
     * the summary can show the label while the dialog restores each spinner by position.
     */
    public String hoursKey1;
    public String hoursKey2;
    public String coefTextKey1;
    public String coefTextKey2;
    public String coefIndexKey1;
    public String coefIndexKey2;
    public String defaultHours1;
    public String defaultHours2;

    public DailyOvertimePreference(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.dialogPreferenceStyle);
        this.context = context;

        hoursKey1 = "daily_overtime.hours1";
        hoursKey2 = "daily_overtime.hours2";
        coefTextKey1 = "daily_overtime.coef.text1";
        coefTextKey2 = "daily_overtime.coef.text2";
        coefIndexKey1 = "daily_overtime.coef.index1";
        coefIndexKey2 = "daily_overtime.coef.index2";

        // The defaults are formatted with the device locale, so the digits follow that locale's
        // number style.
        defaultHours1 = String.format(Locale.getDefault(), "%d", 8);
        defaultHours2 = String.format(Locale.getDefault(), "%d", 12);

        setPositiveButtonText(context.getString(R.string.done));
        setNegativeButtonText(context.getString(R.string.cancel));
        setDialogTitle("");
    }

    /**
     * A tier whose label is "None" counts as unset. If both are unset the summary is the
     * not-set-up text; otherwise tier 1 always appears, e.g. labels "None" and "1.5x" with hours 8
     * and 12 give "None after 8 hours and 1.5x after 12 hours".
     */
    public void updateSummary(String coefText1, String hours1, String coefText2, String hours2) {
        // Format the summary
        if (coefText1.equals("None") && coefText2.equals("None")) {
            setSummary(context.getString(R.string.not_set_up));
        } else {
            String summaryString = String.format("%s after %s hours", coefText1, hours1);
            if (!coefText2.equals("None")) {
                summaryString = new StringBuilder(summaryString)
                        .append(String.format(" and %s after %s hours", coefText2, hours2))
                        .toString();
            }
            setSummary(summaryString);
        }
    }

    @Override
    public View onCreateDialogView() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.dialog_overtime_daily, null);
        coefSpinner1 = v.findViewById(R.id.daily_ot_dialog_coef_spinner1);
        coefSpinner2 = v.findViewById(R.id.daily_ot_dialog_coef_spinner2);
        hoursEdit1 = v.findViewById(R.id.daily_ot_hours_edittext1);
        hoursEdit2 = v.findViewById(R.id.daily_ot_hours_edittext2);
        return v;
    }

    @Override
    public void onBindDialogView(View v) {
        super.onBindDialogView(v);

        hoursEdit1.setText(Prefs.getInstance(context).getValueAsString(hoursKey1, defaultHours1));
        hoursEdit2.setText(Prefs.getInstance(context).getValueAsString(hoursKey2, defaultHours2));
        // Stored spinner positions are read as longs and narrowed to int for setSelection.
        coefSpinner1.setSelection((int) Prefs.getInstance(context).getLong(coefIndexKey1));
        coefSpinner2.setSelection((int) Prefs.getInstance(context).getLong(coefIndexKey2));
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            // The change listener sees only the first hours field, and a false return discards the
            // whole edit.
            if (!callChangeListener(hoursEdit1.getText())) {
                return;
            } else {
                try {
                    String hoursString1 = hoursEdit1.getText().toString();
                    String hoursString2 = hoursEdit2.getText().toString();

                    // Get selected items
                    String coefText1 = coefSpinner1.getSelectedItem().toString();
                    String coefText2 = coefSpinner2.getSelectedItem().toString();

                    // Save current values to persistence
                    Prefs.getInstance(context).putString(hoursKey1, hoursString1);
                    Prefs.getInstance(context).putString(hoursKey2, hoursString2);
                    Prefs.getInstance(context).putString(coefTextKey1, coefText1);
                    Prefs.getInstance(context).putString(coefTextKey2, coefText2);
                    // Positions are saved alongside the labels so onBindDialogView can restore the
                    // spinners without matching text.
                    Prefs.getInstance(context).putLong(coefIndexKey1, coefSpinner1.getSelectedItemPosition());
                    Prefs.getInstance(context).putLong(coefIndexKey2, coefSpinner2.getSelectedItemPosition());

                    // Rebuild summary
                    updateSummary(coefText1, hoursString1, coefText2, hoursString2);

                } catch (NullPointerException e) {
                    // A null widget or selection stops the save part way, and keys already written
                    // keep their new values.
                    Toast.makeText(context, R.string.preferences_failed_save, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The XML default is read as an integer, or 0 if absent; onSetInitialValue ignores it and
     * reads Prefs instead.
     */
    public Object onGetDefaultValue(TypedArray arr, int index) {
        return arr.getInteger(index, 0);
    }

    public void onSetInitialValue(boolean restoreValue, Object defaultValueObj) {
        // The summary is built straight from Prefs, so the stored values decide what is shown, not
        // the passed default.
        String hoursString1 = Prefs.getInstance(context).getValueAsString(hoursKey1, defaultHours1);
        String hoursString2 = Prefs.getInstance(context).getValueAsString(hoursKey2, defaultHours2);
        String coefText1 = Prefs.getInstance(context).getString(coefTextKey1);
        String coefText2 = Prefs.getInstance(context).getString(coefTextKey2);
        updateSummary(coefText1, hoursString1, coefText2, hoursString2);
    }
}
