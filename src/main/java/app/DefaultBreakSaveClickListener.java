package app;

import android.preference.PreferenceManager;
import android.view.View;

import co.privelio.timetracker.BlockDetailsActivity;

import java.util.Objects;

/**
 * Snackbar action that stores the chosen break length, in milliseconds, as the
 * default_break_length preference.
 */
public final class DefaultBreakSaveClickListener implements View.OnClickListener {
    public final BlockDetailsActivity activity;
    public final long breakLength;

    @Override
    public final void onClick(View view) {
        BlockDetailsActivity blockDetailsActivity = this.activity;
        long length = this.breakLength;
        Objects.requireNonNull(blockDetailsActivity);
        // apply() writes in the background, but readers see the new value in memory at once.
        PreferenceManager.getDefaultSharedPreferences(blockDetailsActivity).edit().putLong("default_break_length", length).apply();
    }

    public DefaultBreakSaveClickListener(BlockDetailsActivity blockDetailsActivity, long breakLength) {
        this.activity = blockDetailsActivity;
        this.breakLength = breakLength;
    }
}
