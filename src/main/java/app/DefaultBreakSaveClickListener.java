/*
 * Snackbar action that stores the break length it was built with as default_break_length in the
 * default shared preferences.
 */
package app;

import android.preference.PreferenceManager;
import android.view.View;

import co.privelio.timetracker.BlockDetailsActivity;

import java.util.Objects;

public final class DefaultBreakSaveClickListener implements View.OnClickListener {
    public final BlockDetailsActivity activity;
    public final long breakLength;

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(activity);
        // apply writes in the background; only the stored default changes here, and the edited
        // block is left untouched.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("default_break_length", breakLength).apply();
    }

    public DefaultBreakSaveClickListener(BlockDetailsActivity blockDetailsActivity, long breakLength) {
        this.activity = blockDetailsActivity;
        this.breakLength = breakLength;
    }
}
