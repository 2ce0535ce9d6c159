package app.account;

import androidx.annotation.NonNull;

/**
 * Clears TimesheetCache.pendingTask so a later request can start a new fetch. It yields null.
 */
public final class TimesheetCacheClearer implements f.c.a.d.p.a_2 {
    @Override
    public Object a(@NonNull f.c.a.d.p.g_2 task) {
        TimesheetCache.pendingTask = null;
        return null;
    }
}
