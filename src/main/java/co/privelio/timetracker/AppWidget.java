package co.privelio.timetracker;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import co.privelio.timetracker.util.TimerControlBroadcastReceiver;

/**
 * Home-screen widget showing the timer as the ongoing notification does, with the same punch-in,
 * punch-out and break buttons. TimerControlBroadcastReceiver refreshes it after every action.
 */
public class AppWidget extends AppWidgetProvider {

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The timer state is read from the same "AppPrefs" keys the receiver uses.
        TimerControlBroadcastReceiver.prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        TimerControlBroadcastReceiver.loadState();
        RemoteViews views = TimerControlBroadcastReceiver.buildViews(context, R.layout.app_widget);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
