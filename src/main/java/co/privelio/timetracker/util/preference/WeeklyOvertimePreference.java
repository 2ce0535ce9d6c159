/*
 * Edits weekly overtime settings, an hours threshold and a coefficient chosen in a spinner. Both
 * are stored through the Prefs helper under fixed string keys. onCreateDialogView inflates the
 * layout and keeps the spinner and edit text, which onBindDialogView then fills from stored
 * values. A positive close writes the text, the spinner label and its position back, then
 * refreshes the summary. onSetInitialValue ignores its arguments and only rebuilds the summary
 * from stored values.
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

public class WeeklyOvertimePreference extends DialogPreference {

  public String coefTextKey;
  public String coefIndexKey;
  public String defaultHours;
  public Context context;
  public AppCompatSpinner overtimeSpinner = null;
  public AppCompatEditText hoursEditText = null;

  public WeeklyOvertimePreference(Context context, AttributeSet attrs) {
    super(context, attrs, android.R.attr.dialogPreferenceStyle);
    this.context = context;

    coefTextKey = "weekly_overtime.coef.text";
    coefIndexKey = "weekly_overtime.coef.index";
    // Threshold shown when no hours are stored.
    defaultHours = String.format(Locale.getDefault(), "%d", 40);

    setPositiveButtonText(context.getString(R.string.done));
    setNegativeButtonText(context.getString(R.string.cancel));
    setDialogTitle("");
  }

  public void updateSummary(String coefText, String hours) {
    // A coefficient labelled "None" means overtime is off; otherwise a label "1.5x" and hours "40"
    // give "1.5x after 40 hours".
    if (coefText.equals("None")) {
      this.setSummary("Not set up");
    } else {
      this.setSummary(String.format("%s after %s hours", coefText, hours));
    }
  }

  @Override
  public void onBindDialogView(View view) {
    super.onBindDialogView(view);

    String savedHours = Prefs.getInstance(context).getValueAsString(
        "weekly_overtime.hours", defaultHours);

    hoursEditText.setText(savedHours);

    // The saved position restores the spinner; the label is stored separately under coefTextKey
    // for the summary.
    int position = (int) Prefs.getInstance(context).getLong(coefIndexKey);
    overtimeSpinner.setSelection(position);
  }

  @Override
  public View onCreateDialogView() {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);

    View dialogView = inflater.inflate(R.layout.dialog_overtime_weekly, null);

    overtimeSpinner = dialogView.findViewById(R.id.weekly_ot_dialog_coef_spinner);
    hoursEditText = dialogView.findViewById(R.id.weekly_ot_hours_edittext);
    return dialogView;
  }

  @Override
  public void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);

    if (positiveResult) {
      // The listener receives the raw edit text, and a false return discards the whole dialog
      // result.
      if (!callChangeListener(hoursEditText.getText())) {
        return;
      }

      try {
        String hours = hoursEditText.getText().toString();

        Prefs.getInstance(context).putString("weekly_overtime.hours", hours);

        String coefText = overtimeSpinner.getSelectedItem().toString();
        Prefs.getInstance(context).putString(coefTextKey, coefText);
        // Both label and position are saved, so the summary needs no spinner and the dialog can
        // reselect the same entry.
        Prefs.getInstance(context).putLong(coefIndexKey,
            overtimeSpinner.getSelectedItemPosition());
        updateSummary(coefText, hours);

      } catch (NumberFormatException e) {
        Toast.makeText(context, R.string.preferences_invalid_number, Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  public Object onGetDefaultValue(TypedArray a, int index) {
    return (a.getInteger(index, 0));
  }

  @Override
  public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    String hours = Prefs.getInstance(context).getValueAsString(
        "weekly_overtime.hours", defaultHours);
    String coefText = Prefs.getInstance(context).getString(coefTextKey);
    updateSummary(coefText, hours);
  }
}
