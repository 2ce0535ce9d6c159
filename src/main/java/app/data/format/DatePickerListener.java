/*
 * Writes a picked year, month and day into the given Calendar, keeping its time of day, then hands
 * the resulting Date to the DateCallback.
 */
package app.data.format;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final Calendar calendar;
    public final DateCallback callback;

    public DatePickerListener(Calendar calendar, DateCallback callback) {
        this.calendar = calendar;
        this.callback = callback;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        // The picker reports a zero-based month, the same as Calendar.MONTH, so it is set
        // unchanged.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        callback.onDateSelected(calendar.getTime());
    }
}
