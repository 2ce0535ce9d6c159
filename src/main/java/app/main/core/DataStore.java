package app.main.core;

import android.preference.PreferenceFragment;

import java.util.HashMap;

import co.privelio.timetracker.R;

/**
 * Maps each multi-select weekday preference key of the settings screen to the string-array
 * resource that holds its default days ("1" = Sunday … "7" = Saturday).
 */
public class DataStore extends HashMap<String, Integer> {

    /**
     * @param fragment the settings fragment that builds the map; the defaults do not depend on it
     */
    public DataStore(PreferenceFragment fragment) {
        put("tracking_week_days", R.array.tracking_week_days_default);
        put("disable_notif_week_days", R.array.disable_notif_week_days_default);
    }
}
