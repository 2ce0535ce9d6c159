/*
 * Receives the count of nearby discards computed after a block is dismissed, and on certain counts
 * shows a dialog proposing to ignore that place. The positive button hands the block to
 * IgnoreBlockListener, and the negative one only dismisses.
 */
package app;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import co.privelio.timetracker.R;
import co.privelio.timetracker.TrackedTimesActivity;
import co.privelio.timetracker.model.Block;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Objects;

public class IgnoreProposalCallback implements OnSuccessListener<Integer> {
    public final TrackedTimesActivity activity;
    public final Block block;

    public IgnoreProposalCallback(TrackedTimesActivity activity, Block block) {
        this.activity = activity;
        this.block = block;
    }

    @Override
    public void onSuccess(Integer result) {
        int count = result.intValue();
        Objects.requireNonNull(activity);
        System.out.println("countOfDiscardHere " + count);
        // Prompts on the first discard and then on 5, 15, 25 and so on; counts such as 10 or 11
        // show nothing.
        if (count == 1 || count % 10 == 5) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.propose_ignore_alert_title));
            builder.setMessage(activity.getString(R.string.propose_ignore_alert_body));
            builder.setPositiveButton(R.string.button_ignore, new IgnoreBlockListener(activity, block));
            builder.setNegativeButton(R.string.cancel, new DismissDialogListener(activity));
            Dialog dialog = builder.create();
            // A touch outside does not close the dialog, so the user has to pick a button or go
            // back.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
}
