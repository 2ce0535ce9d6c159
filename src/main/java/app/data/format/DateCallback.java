package app.data.format;

import java.util.Date;

/**
 * Receives the full instant after a picker changes the date or time.
 */
public interface DateCallback {
    /**
     * Called when a date was selected
     */
    void onDateSelected(Date newDate);
}
