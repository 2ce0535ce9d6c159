package app.data.tracking;

import android.content.DialogInterface;

/**
 * Closes the dialog and nothing else, whichever button was pressed.
 */
public final class DismissOnlyListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
