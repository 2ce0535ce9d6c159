/*
 * Dialog button handler that ends the whole process with status 0 through System.exit.
 */
package app.data.format;

import android.content.DialogInterface;

public final class ExitClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        System.exit(0);
    }
}
