/*
 * Dialog button handler that only closes the dialog, with no other effect.
 */
package app.data.tracking;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
