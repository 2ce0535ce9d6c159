/*
 * Click handler that opens SettingsActivity from the block details screen and asks for
 * SettingsFragment to be shown directly.
 */
package app;

import android.content.Intent;
import android.view.View;

import co.privelio.timetracker.BlockDetailsActivity;
import co.privelio.timetracker.SettingsActivity;

import java.util.Objects;

public final class SettingsFragmentClickListener implements View.OnClickListener {
    public final BlockDetailsActivity activity;

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(activity);
        Intent intent = new Intent();
        intent.setClass(activity, SettingsActivity.class);
        // These are the extra keys the platform's PreferenceActivity reads to open a single
        // fragment without the header list; here they name SettingsFragment.
        intent.putExtra(":android:show_fragment", SettingsActivity.SettingsFragment.class.getName());
        intent.putExtra(":android:no_headers", true);
        activity.startActivity(intent);
    }

    public SettingsFragmentClickListener(BlockDetailsActivity blockDetailsActivity) {
        this.activity = blockDetailsActivity;
    }
}
