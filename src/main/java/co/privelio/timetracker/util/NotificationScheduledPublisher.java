/*
 * Posts a notification that was built ahead of time and arrives inside the broadcast: the
 * Notification object and its id travel as extras, and the id falls back to 0 when the extra is
 * absent.
 */
package co.privelio.timetracker.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationScheduledPublisher extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = intent.getParcelableExtra("the-notif-obj");
    int notificationId = intent.getIntExtra("the-notif-id", 0);
    notificationManager.notify(notificationId, notification);
  }
}
