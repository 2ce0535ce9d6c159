package app;

import android.app.Dialog;

import co.privelio.timetracker.R;
import co.privelio.timetracker.TrackedTimesActivity;
import co.privelio.timetracker.model.Block;

import java.util.Objects;

/**
 * Receives the count of discards near a block and may offer to ignore that place.
 */
public class IgnoreProposalCallback implements f.c.a.d.p.e_2 {
    public final TrackedTimesActivity activity;
    public final Block block;

    public IgnoreProposalCallback(TrackedTimesActivity activity, Block block) {
        this.activity = activity;
        this.block = block;
    }

    @Override
    public void d(Object obj) {
        Integer result = (Integer) obj;
        TrackedTimesActivity trackedTimesActivity = this.activity;
        Block blockToIgnore = this.block;
        int count = result.intValue();
        int i = TrackedTimesActivity.ZERO;
        Objects.requireNonNull(trackedTimesActivity);
        System.out.println("countOfDiscardHere " + count);
        // Asks on the first discard, then at 5, 15, 25 and so on. Counts such as 10 or 20 do not
        // ask.
        if (count == 1 || count % 10 == 5) {
            c.b.c.h_2.a_2 builder = new c.b.c.h_2.a_2(trackedTimesActivity);
            builder.a.d = trackedTimesActivity.getString(R.string.propose_ignore_alert_title);
            builder.a.f = trackedTimesActivity.getString(R.string.propose_ignore_alert_body);
            builder.d(R.string.button_ignore, new IgnoreBlockListener(trackedTimesActivity, blockToIgnore));
            builder.c(R.string.cancel, new DismissDialogListener(trackedTimesActivity));
            Dialog dialog = builder.a();
            // Outside taps do not close it, so the user must choose ignore or cancel.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
}
