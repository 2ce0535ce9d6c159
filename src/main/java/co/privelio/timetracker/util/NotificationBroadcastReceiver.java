package co.privelio.timetracker.util;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.account.NotificationHelper;

import java.util.Date;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Cancels notification 1898 on every action, so the reminder is dismissed whether or not it is
    // snoozed.
    manager.cancel(1898);
    if (intent.getAction().equals("co.privelio.SNOOZE_REMINDER")) {
      String trigger = intent.getStringExtra("trigger");
      // The reminder comes back one day after the "timestamp" extra, the time it was due. Without
      // that extra the base is 0, so the result is one day after the epoch.
      long time = intent.getLongExtra("timestamp", 0L);
      if (trigger.equals("co.privelio.PUNCHIN")) {
        NotificationHelper.schedulePunchInReminder(context, new Date(time));
      } else if (trigger.equals("co.privelio.ADD_MANUAL_ENTRY")) {
        NotificationHelper.scheduleManualEntryReminder(context);
      }
    }
  }
}
