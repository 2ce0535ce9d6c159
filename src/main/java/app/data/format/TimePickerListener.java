package app.data.format;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Listener that receives the selected time from the dialog when the time is chosen.
 * We can then update the time we are given and notify the callback.
 */
public final class TimePickerListener implements TimePickerDialog.OnTimeSetListener {
    public final Calendar calendar;
    public final DateCallback callback;

    public TimePickerListener(Calendar calendar, DateCallback callback) {
        this.calendar = calendar;
        this.callback = callback;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only hour and minute change. Seconds, milliseconds and the date already in the Calendar
        // are kept, so an earlier date pick survives.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // Update the callback with the changed entity
        callback.onDateSelected(calendar.getTime());
    }
}
