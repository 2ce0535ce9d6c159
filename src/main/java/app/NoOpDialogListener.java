package app;

import android.content.DialogInterface;

import co.privelio.timetracker.BlockDetailsActivity;

import java.text.NumberFormat;

/**
 * Shared stateless listener. Its click only reads BlockDetailsActivity.amountFormat and changes
 * nothing.
 */
public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    public static final NoOpDialogListener INSTANCE = new NoOpDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        NumberFormat numberFormat = BlockDetailsActivity.amountFormat;
    }
}
