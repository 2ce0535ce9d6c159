/*
 * Wraps the break dropdown's selection listener as the BreakHost given to the custom break
 * dialog's OK handler.
 */
package ui.listeners;

import app.data.format.BreakHost;

public final class BreakDialogResultHandler implements BreakHost
{
    public final BreakDropdownSelectionListener listener;

    public BreakDialogResultHandler(BreakDropdownSelectionListener listener)
    {
        this.listener = listener;
    }
}
