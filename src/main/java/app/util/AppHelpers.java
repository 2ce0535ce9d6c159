package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import co.privelio.timetracker.PaywallActivity;
import co.privelio.timetracker.R;
import co.privelio.timetracker.model.Block;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.account.AuthManager;
import app.account.BillingManager;
import app.account.BlockRepository;
import app.account.LoginSuccessListener;
import app.data.format.ExitClickListener;
import app.data.format.FinishClickListener;
import app.data.format.Prefs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.jetbrains.annotations.Contract;

/**
 * Static helpers only. The one piece of shared state is the progress dialog field below.
 */
public final class AppHelpers {

    public static Bundle createItemBundle(String itemID) {
        Bundle itemBundle = new Bundle();
        itemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemID);
        return itemBundle;
    }

    /**
     * Holds at most one dialog at a time. It stays set until dismissProgress runs, even if the
     * user cancels the dialog with back, and until then showProgress does nothing.
     */
    public static ProgressDialog progressDialog;
    public static void showProgress(FragmentActivity activity, String title,
                                    String message) {
        if (progressDialog != null) {
            // Never show more than one progress dialog.
            return;
        }
        try {
            // The two true flags make the dialog indeterminate and cancelable. If showing throws,
            // the error is reported and the field is reset so a later call can try again.
            progressDialog = ProgressDialog.show(activity, title, message, true, true);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            progressDialog = null;
        }
    }
    /**
     * A null activity is ignored. The dialog cannot be cancelled or dismissed by an outside touch,
     * so the quit button is the only way out of it.
     */
    public static void showLoadError(FragmentActivity activity) {
        if (activity == null) return;
        try {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.load_error)
                    .setMessage(R.string.load_error_message)
                    .setNegativeButton(R.string.quit, new ExitClickListener())
                    .setCancelable(false)
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void openPaywall(Context context) {
        context.startActivity(new Intent(context, PaywallActivity.class));
    }

    /**
     * Opens, appends and closes the file on every call, so each line is on disk when the call
     * returns. IO failures are printed and never rethrown, so logging never interrupts the caller.
     */
    public static void appendLog(Context context, String tag, String text) {
        String filePath = logFilePath(context);
        File logFile = new File(filePath);
        // Logcat gets the file name and the text, not the timestamp.
        Log.i(tag, logFile.getName() +
                " " + text);
        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            // Millisecond precision, formatted in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date d = new Date();
            buf.append(sdf.format(d) + " | " + text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when obj is null, meaning an error, and only then reports it and shows the
     * blocking dialog.
     */
    @Contract
    public static boolean checkNotNullWithDialog(Object obj, String className,
                                                 String errorMessage, FragmentActivity activity,
                                                 int dialogTitle, int dialogMessage) {
        boolean hasError = obj == null;
        return showErrorDialogIf(hasError, className, errorMessage,
                activity, dialogTitle, dialogMessage);
    }

    @Contract
    public static boolean checkNotNull(Object obj, String className,
                                       String errorMessage) {
        // The return value is inverted from what the name suggests: true means obj was null and
        // the error has been reported.
        if (obj == null) {
            // A very serious error
            Exception e = new Exception(className + ": " +
                    errorMessage);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(className, errorMessage);
            return true;
        } else {
            return false;
        }
    }

    @Contract
    public static boolean showErrorDialogIf(boolean hasError, String className,
                                            String errorMessage, FragmentActivity activity,
                                            int dialogTitle, int dialogMessage) {
        // The dialog is shown only when hasError is true. hasError is returned unchanged, so
        // callers can write "if (showErrorDialogIf(...)) return;".
        if (hasError) {
            // A very serious error
            Exception e = new Exception(className + ": " +
                    errorMessage);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(className, errorMessage);

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setTitle(dialogTitle);
            builder.setMessage(dialogMessage);
            // The only button finishes the activity through FinishClickListener. Outside touches
            // are blocked below.
            builder.setNegativeButton(R.string.ok, new FinishClickListener(activity));
            builder.setCancelable(false);
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        return hasError;
    }

    @NonNull
    public static String logFilePath(Context context) {
        // appendLog uses this same path, so renaming the file starts a new, empty log.
        return context.getFilesDir().getAbsolutePath() + "/tsq.log";
    }

    public static void sendFeedbackEmail(Context context) {
        String[] addresses = {"feedback@sampleapp.example"};
        // The address goes both in the mailto URI and in EXTRA_EMAIL. A chooser is used so the
        // user picks the mail app.
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", addresses[0], null));
        mailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Sample App feedback");
        context.startActivity(Intent.createChooser(mailIntent, context.getString(R.string.send_email)));
    }

    public static void dismissProgress() {
        // Exceptions from cancel are ignored, but the field is always cleared afterwards so the
        // next showProgress can create a new dialog.
        if (progressDialog == null) return;
        try {
            progressDialog.cancel();
        } catch (Exception ignored) {
        }
        progressDialog = null;
    }

    /**
     * Logs an engagement event to Firebase Analytics.
     * Also logs the event to AppsFlyer the first time and every 5th time it happens.
     * @param context Context to retrieve sharedPrefs for tracking engagement counts
     */
    public static void logEngagement(Context context, String event) {
        // One counter per event name, in the same "analytics" file that logMilestoneEvent and
        // logOneTimeEvent use. A name stored as a boolean by logOneTimeEvent makes getInt throw
        // ClassCastException.
        SharedPreferences engagement = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        int occurrence = engagement.getInt(event, 0);
        occurrence++;

        // Milestones at 1, 5, 10 and 50 add a suffixed event alongside the plain one. The 5th
        // call, for example, logs "x_five" and then "x".
        if(occurrence == 1) {
            logEvent2(context, event +
                    "_one");
        }
        if(occurrence == 5) {
            logEvent2(context, event +
                    "_five");
        }
        if(occurrence == 10) {
            logEvent2(context, event +
                    "_ten");
        }
        if(occurrence == 50) {
            logEvent2(context, event +
                    "_fifty");
        }

        logEvent2(context, event);

        // Saved after logging. If a log call throws, this occurrence is not counted.
        engagement.edit().putInt(event, occurrence).apply();

        // Sent to AppsFlyer on occurrences 1, 5, 10, 15 and so on, with the count included in the
        // payload.
        if(occurrence % 5 == 0 || occurrence == 1) {
            // Log to AppsFlyer with the occurrence count
            HashMap<String, Object> payload = new HashMap<>();
            payload.put("engagement_occurrence", occurrence);
            AppsFlyerLib.getInstance().logEvent(context, event, payload);
        }
    }

    /**
     * Same milestone counting as logEngagement, but Firebase only, and the same bundle goes with
     * every event. It shares the per-name counter with logEngagement.
     */
    public static void logMilestoneEvent(Context context, String event, Bundle bundle) {
        SharedPreferences engagement = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        int occurrence = engagement.getInt(event, 0);
        occurrence++;

        if(occurrence == 1) {
            // Log as FirebaseEvent and not AppsFlyer
            logFirebaseEvent(context, event +
                    "_one", bundle);
        }
        if(occurrence == 5) {
            logFirebaseEvent(context, event +
                    "_five", bundle);
        }
        if(occurrence == 10) {
            logFirebaseEvent(context, event +
                    "_ten", bundle);
        }
        if(occurrence == 50) {
            logFirebaseEvent(context, event +
                    "_fifty", bundle);
        }

        logFirebaseEvent(context, event, bundle);

        engagement.edit().putInt(event, occurrence).apply();
    }



    /**
     * Logs an engagement event to Firebase Analytics.
     * @param eventResID The ID of the String resource which represents the event name
     */
    public static void logEventByResource(Context context, int eventResID) {
        // The resource string itself is the event name, sent with an empty bundle.
        final Bundle bundle = new Bundle();
        logFirebaseEvent(context, context.getString(eventResID), bundle);
    }

    /**
     * Logs an engagement event to Firebase Analytics.
     */
    public static void logEvent2(Context context, String event) {
        final Bundle bundle = new Bundle();
        logFirebaseEvent(context, event, bundle);
    }

    /**
     * Logs an engagement event to Firebase Analytics.
     */
    public static void logFirebaseEvent(Context context, String event, @NonNull Bundle bundle) {
        // Also records the event name with the core's f_4 controller, timestamped as milliseconds
        // since core.c. The analytics call itself is handed to LoginSuccessListener on the sign-in
        // task.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        FirebaseCrashlytics.getInstance().log(event);
        AuthManager.instance.getUser().addOnSuccessListener(new LoginSuccessListener(context, bundle, analytics, event));
    }

    /**
     * Logs an engagement event to Firebase Analytics if the event has not
     * already been logged on this device.
     * @param eventToken The event name
     */
    public static void logOneTimeEvent(Context context, String eventToken) {
        // The flag is set only after logging, and only on this device's preferences. Clearing app
        // data allows the event to be logged again.
        final Bundle bundle = new Bundle();
        SharedPreferences engagement = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        boolean loggedBefore = engagement.getBoolean(eventToken, false);
        if(! loggedBefore) {
            logFirebaseEvent(context, eventToken, bundle);
            engagement.edit().putBoolean(eventToken, true).apply();
        }
    }

    /**
     * Returns true only when the hard paywall opens. The soft path may open the paywall but still
     * returns false. Order matters: subscribers and "is_CORONA_user" users skip the block and
     * remote-config reads entirely.
     */
    public static boolean shouldShowPaywall(Context context) {
        if(BillingManager.getInstance(context).hasActiveSubscription()) {
            return false;
        }
        SharedPreferences preferences = Prefs.getInstance(context).prefs;
        if(preferences != null && preferences.getBoolean("is_CORONA_user", false)) {
            // Users flagged as CORONA users never see the paywall
            return false;
        }
        ArrayList<Block> blocks = BlockRepository.getBlocksLiveData().getValue();
        if(blocks == null) {
            // List isn't fetched yet
            return false;
        }
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        final long maxBlockQuota = remoteConfig.getLong("max_block_quota");
        boolean paywallEnabled = useHardPaywallKillSwitch(remoteConfig);
        // The quota is inclusive: a quota of 10 triggers when the 10th block exists.
        if(blocks.size() >= maxBlockQuota) {
            if(paywallEnabled) {
                AppHelpers.openPaywall(context);
                return true;
            } else {
                // Only show once every 10mins max
                SharedPreferences viewPreferences = Prefs.getInstance(context).prefs;
                long lastViewTime = viewPreferences != null ? viewPreferences.getLong("last_paywall_view", 0L) : 0L;
                Date date = new Date();
                long now = date.getTime();
                // 600 * 1000 ms is 10 minutes. A missing timestamp reads as 0, so the first view
                // always opens the paywall. If the clock is set back, the difference goes negative
                // and the paywall waits.
                long diffInTime = (now - lastViewTime);
                if(diffInTime > (600 * 1000)) {
                    AppHelpers.openPaywall(context);
                    Prefs prefs = Prefs.getInstance(context);
                    long viewTime = date.getTime();
                    SharedPreferences.Editor editor = prefs.prefs.edit();
                    editor.putLong("last_paywall_view", viewTime);
                    editor.apply();
                }
            }
        }
        return false;
    }

    /**
     * The activated "hard_paywall" value, else its default; false when neither is a boolean.
     */
    private static boolean useHardPaywallKillSwitch(FirebaseRemoteConfig remoteConfig) {
        return remoteConfig.getBoolean("hard_paywall");
    }
}
