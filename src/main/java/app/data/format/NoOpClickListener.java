/*
 * Dialog button handler whose onClick has no effect.
 */
package app.data.format;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
