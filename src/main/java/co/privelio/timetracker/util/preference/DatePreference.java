/*
 * Dialog preference for picking a date, stored as a year-month-day string. onSetInitialValue loads
 * the persisted or default string, splits it into the year, month and day fields, and shows it as
 * the summary. The dialog's DatePicker is created fresh and seeded from those fields, and a
 * confirmed pick updates the fields and persists the new string.
 */
package co.privelio.timetracker.util.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import co.privelio.timetracker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePreference extends DialogPreference {
    public int dayOfMonth = 0;
    /**
     * month is 1-based here while DatePicker uses 0-based months, so one is subtracted or added at
     * each exchange with the picker.
     */
    public int month = 0;
    public int year = 0;
    public String persistedValue;
    public DatePicker datePicker = null;

    public DatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setPositiveButtonText(R.string.set);
        setNegativeButtonText(R.string.cancel);
    }

    @Override
    public void onBindDialogView(View v) {
        super.onBindDialogView(v);
        datePicker.updateDate(year, month - 1, dayOfMonth);
    }

    @Override
    public View onCreateDialogView() {
        datePicker = new DatePicker(getContext());
        datePicker.setCalendarViewShown(false);

        return (datePicker);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            year = datePicker.getYear();
            month = datePicker.getMonth() + 1;
            dayOfMonth = datePicker.getDayOfMonth();

            // Month and day are not zero-padded, unlike the yyyy-MM-dd form used for today's
            // default. Both forms still split into three numbers.
            String date = String.valueOf(year)
                    + "-" + String.valueOf(month)
                    + "-" + String.valueOf(dayOfMonth);

            // The summary changes even if the listener rejects the value, but the string is
            // persisted only when callChangeListener returns true.
            setSummary(date);

            if (callChangeListener(date)) {
                persistString(date);
            }
        }
    }

    @Override
    public Object onGetDefaultValue(TypedArray arr, int index) {
        return (arr.getString(index));
    }

    @Override
    public void onSetInitialValue(boolean restorePersistedValue,
                                     Object defaultValue) {
        persistedValue = null;

        if (restorePersistedValue) {
            if (defaultValue == null) {
                // With no default given, today's date in yyyy-MM-dd form is the fallback when
                // nothing is stored yet.
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                persistedValue = getPersistedString(sdf.format(cal.getTime()));
            } else {
                persistedValue = getPersistedString(defaultValue.toString());
            }
        } else {
            persistedValue = defaultValue.toString();
        }

        // Splitting on "-" relies on the year-month-day layout; parseInt accepts both padded and
        // unpadded parts.
        year = Integer.parseInt(persistedValue.split("-")[0]);
        month = Integer.parseInt(persistedValue.split("-")[1]);
        dayOfMonth = Integer.parseInt(persistedValue.split("-")[2]);
        setSummary(persistedValue);
    }
}
