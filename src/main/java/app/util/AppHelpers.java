/*
 * Collects static helpers for an Android app: error and progress dialogs, a timestamped text log
 * in internal storage, Room type converters for WorkManager enums and stored content-URI triggers,
 * interpolator loading from XML, RecyclerView scrollbar math, analytics logging and the paywall
 * decision. The analytics helpers share one private preferences file named analytics. In it,
 * logEngagement and logMilestoneEvent keep per-event int counters and logOneTimeEvent keeps
 * per-event booleans, and every analytics path ends in logFirebaseEvent. showProgress and
 * dismissProgress share the static progressDialog: showing does nothing while it is set, and
 * dismissing clears it. The three compute-scroll methods take the same children and
 * smoothScrollbarEnabled flag, so extent, position and range come out in one unit: item counts
 * when the flag is off, layout pixels when it is on.
 */
package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverter;
import androidx.vectordrawable.graphics.drawable.PathInterpolatorCompat;
import androidx.work.BackoffPolicy;
import androidx.work.ContentUriTriggers;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;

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
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.jetbrains.annotations.Contract;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * All members are static, and the only mutable state in the class is the progressDialog field.
 */
public final class AppHelpers {

    /**
     * Builds a fresh Bundle holding only the analytics item-id parameter, in the shape that
     * logFirebaseEvent and logMilestoneEvent accept as their bundle argument.
     */
    public static Bundle createItemBundle(String itemID) {
        Bundle itemBundle = new Bundle();
        itemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemID);
        return itemBundle;
    }

    /**
     * Holds the one progress dialog that showProgress may open. Within this class it is set only
     * by a successful show and cleared by dismissProgress or by a show that throws.
     */
    public static ProgressDialog progressDialog;
    public static void showProgress(FragmentActivity activity, String title,
                                    String message) {
        if (progressDialog != null) {
            // Never show more than one progress dialog.
            return;
        }
        try {
            // The two true arguments make the dialog indeterminate and cancelable. If show throws,
            // the field is reset so a later call can try again.
            progressDialog = ProgressDialog.show(activity, title, message, true, true);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            progressDialog = null;
        }
    }
    /**
     * Returns quietly on a null activity. The only way out is the quit button:
     * setCancelable(false) blocks the back key and setCanceledOnTouchOutside(false) blocks outside
     * taps.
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

    /**
     * Starts PaywallActivity with no extras. shouldShowPaywall calls this when the block quota is
     * reached.
     */
    public static void openPaywall(Context context) {
        context.startActivity(new Intent(context, PaywallActivity.class));
    }

    /**
     * Each call echoes the text to logcat under the given tag, prefixed with the log file name. It
     * then appends one line of the form timestamp, a vertical bar, then the text to the file from
     * logFilePath.
     */
    public static void appendLog(Context context, String tag, String text) {
        String filePath = logFilePath(context);
        File logFile = new File(filePath);
        Log.i(tag, logFile.getName() +
                " " + text);
        // The result of createNewFile is not checked, and an IOException here is only printed. The
        // FileWriter opened below in append mode creates the file anyway if it still does not
        // exist.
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
        //BufferedWriter for performance, true to set append to file flag; closed however the write ends
        try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
            // The pattern gives millisecond precision in the device's default time zone. A new
            // formatter is made per call because SimpleDateFormat instances keep internal state.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date d = new Date();
            buf.append(sdf.format(d) + " | " + text);
            buf.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when obj is null, meaning an error was found and the dialog was shown. Returns
     * false otherwise, so callers can write if (checkNotNullWithDialog(...)) return.
     */
    @Contract
    public static boolean checkNotNullWithDialog(Object obj, String className,
                                                 String errorMessage, FragmentActivity activity,
                                                 int dialogTitle, int dialogMessage) {
        boolean hasError = obj == null;
        return showErrorDialogIf(hasError, className, errorMessage,
                activity, dialogTitle, dialogMessage);
    }

    /**
     * Same true-means-null contract as checkNotNullWithDialog, but without a dialog. This needs no
     * activity, so it can run where no UI is available.
     */
    @Contract
    public static boolean checkNotNull(Object obj, String className,
                                       String errorMessage) {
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

    /**
     * The returned value is always hasError unchanged. The crash record, the error log line and
     * the dialog happen only when it is true.
     */
    @Contract
    public static boolean showErrorDialogIf(boolean hasError, String className,
                                            String errorMessage, FragmentActivity activity,
                                            int dialogTitle, int dialogMessage) {
        if (hasError) {
            // A very serious error
            Exception e = new Exception(className + ": " +
                    errorMessage);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(className, errorMessage);

            // Builds the dialog from the AppCompat builder with the given activity, so activity
            // must not be null when hasError is true. Dismissal goes only through the OK button,
            // which gets a FinishClickListener bound to that activity.
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setTitle(dialogTitle);
            builder.setMessage(dialogMessage);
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
        // Places the log in the app's internal files directory. appendLog and any other caller
        // that shares or exports the log resolve the same absolute path through this method.
        return context.getFilesDir().getAbsolutePath() + "/tsq.log";
    }

    public static void sendFeedbackEmail(Context context) {
        String[] addresses = {"feedback@sampleapp.example"};
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail. The same
        // address array is also given as EXTRA_EMAIL for apps that read the recipient from extras.
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", addresses[0], null));
        mailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Sample App feedback");
        context.startActivity(Intent.createChooser(mailIntent, context.getString(R.string.send_email)));
    }

    /**
     * Safe to call when nothing is showing. Any exception from cancel is swallowed, and the field
     * is cleared in every case, so the next showProgress can open a new dialog.
     */
    public static void dismissProgress() {
        if (progressDialog == null) return;
        try {
            progressDialog.cancel();
        } catch (Exception ignored) {
        }
        progressDialog = null;
    }

    public static int getColumnIndexOrThrow(@NonNull Cursor cursor, @NonNull String name) {
        // getColumnIndex returns -1 when the plain name is absent. Only then is the
        // backtick-quoted form tried, and getColumnIndexOrThrow throws IllegalArgumentException if
        // that is absent too.
        int index = cursor.getColumnIndex(name);
        if (index >= 0) {
            return index;
        }
        // Fall back to the backtick-quoted column name
        return cursor.getColumnIndexOrThrow("`" + name + "`");
    }

    @TypeConverter
    public static ContentUriTriggers deserializeTriggers(byte[] bytes) {
        // The stream format is an int count followed by that many pairs of a UTF string URI and a
        // boolean. A null array yields an empty set, and a count of zero or less reads no pairs.
        ContentUriTriggers triggers = new ContentUriTriggers();
        if (bytes == null) {
            return triggers;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInputStream is = null;
        try {
            is = new ObjectInputStream(bis);

            int size = is.readInt();
            for (int i = size; i > 0; --i) {
                Uri uri = Uri.parse(is.readUTF());
                boolean trigger = is.readBoolean();

                triggers.add(uri, trigger);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return triggers;
    }

    /**
     * The inverse of stateToInt. The two switches must keep the same numbers, since stored rows
     * hold these ints; values outside 0 to 5 throw.
     */
    @TypeConverter
    public static WorkInfo.State intToWorkState(int state) {
        switch (state) {
            case 0:
                return WorkInfo.State.ENQUEUED;
            case 1:
                return WorkInfo.State.RUNNING;
            case 2:
                return WorkInfo.State.SUCCEEDED;
            case 3:
                return WorkInfo.State.FAILED;
            case 4:
                return WorkInfo.State.BLOCKED;
            case 5:
                return WorkInfo.State.CANCELLED;
            default:
                throw new IllegalArgumentException("Could not convert " + state + " to State");
        }
    }

    @TypeConverter
    public static int stateToInt(WorkInfo.State state) {
        switch (state) {
            case ENQUEUED:
                return 0;
            case RUNNING:
                return 1;
            case SUCCEEDED:
                return 2;
            case FAILED:
                return 3;
            case BLOCKED:
                return 4;
            case CANCELLED:
                return 5;
            default:
                throw new IllegalArgumentException("Could not convert " + state + " to int");
        }
    }

    /**
     * Only 0 and 1 are accepted, so any stored policy outside that pair makes reading the row
     * throw.
     */
    @TypeConverter
    public static BackoffPolicy intToBackoffPolicy(int policy) {
        switch (policy) {
            case 0:
                return BackoffPolicy.EXPONENTIAL;
            case 1:
                return BackoffPolicy.LINEAR;
            default:
                throw new IllegalArgumentException("Could not convert " + policy + " to BackoffPolicy");
        }
    }

    public static Interpolator parseInterpolator(Context context, XmlPullParser parser)
            throws XmlPullParserException, IOException {
        Interpolator interpolator;
        // Depth is taken before reading. The loop then consumes events until the end tag that
        // closes this level, or the end of the document, and so reads the current element's whole
        // subtree.
        int depth = parser.getDepth();
        interpolator = null;

        while (true) {
            int type;
            if (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {
                // Text, comments and nested end tags are skipped. Only start tags are turned into
                // interpolators.
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }

                AttributeSet attrs = Xml.asAttributeSet(parser);

                String name = parser.getName();
                // Each start tag replaces the previous result, so with several tags the last one
                // wins. With none, the method returns null.
                if (name.equals("linearInterpolator")) {
                    interpolator = new LinearInterpolator();
                } else if (name.equals("accelerateInterpolator")) {
                    interpolator = new AccelerateInterpolator(context, attrs);
                } else if (name.equals("decelerateInterpolator")) {
                    interpolator = new DecelerateInterpolator(context, attrs);
                } else if (name.equals("accelerateDecelerateInterpolator")) {
                    interpolator = new AccelerateDecelerateInterpolator();
                } else if (name.equals("cycleInterpolator")) {
                    interpolator = new CycleInterpolator(context, attrs);
                } else if (name.equals("anticipateInterpolator")) {
                    interpolator = new AnticipateInterpolator(context, attrs);
                } else if (name.equals("overshootInterpolator")) {
                    interpolator = new OvershootInterpolator(context, attrs);
                } else if (name.equals("anticipateOvershootInterpolator")) {
                    interpolator = new AnticipateOvershootInterpolator(context, attrs);
                } else if (name.equals("bounceInterpolator")) {
                    interpolator = new BounceInterpolator();
                } else if (name.equals("pathInterpolator")) {
                    interpolator = new PathInterpolatorCompat(context, attrs, parser);
                } else {
                    // Any tag outside this list stops parsing with an unchecked exception, which
                    // loadInterpolator does not convert.
                    throw new RuntimeException("Unknown interpolator name: " + parser.getName());
                }
            } else {
                break;
            }
        }

        return interpolator;
    }

    public static Interpolator loadInterpolator(Context context, int resID) {
        // From Lollipop on, the framework loader handles every id, including the fast-out and
        // linear-out ones. Below it, those three ids map to the AndroidX backports, and other ids
        // are parsed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return android.view.animation.AnimationUtils.loadInterpolator(context, resID);
        } else if (resID == android.R.interpolator.fast_out_linear_in) {
            return new FastOutLinearInInterpolator();
        } else if (resID == android.R.interpolator.fast_out_slow_in) {
            return new FastOutSlowInInterpolator();
        } else if (resID == android.R.interpolator.linear_out_slow_in) {
            return new LinearOutSlowInInterpolator();
        } else {
            XmlResourceParser parser = null;
            try {
                parser = context.getResources().getAnimation(resID);
                return parseInterpolator(context, parser);
            } catch (XmlPullParserException ex) {
                // Both parse and IO failures become Resources.NotFoundException with the id in hex
                // and the original exception as cause. For example, an id of 255 reads as #0xff.
                Resources.NotFoundException rnf = new Resources.NotFoundException(
                        "Can't load animation resource ID #0x" +
                                Integer.toHexString(resID));
                rnf.initCause(ex);
                throw rnf;
            } catch (IOException ex) {
                Resources.NotFoundException rnf = new Resources.NotFoundException(
                        "Can't load animation resource ID #0x" + Integer.toHexString(resID));
                rnf.initCause(ex);
                throw rnf;
            } finally {
                // The parser is closed on success and on failure alike.
                if (parser != null) {
                    parser.close();
                }
            }
        }
    }

    @TypeConverter
    public static NetworkType intToNetwork(int networkType) {
        // Accepts 0 to 4 and throws for any other stored value.
        switch (networkType) {
            case 0:
                return NetworkType.NOT_REQUIRED;
            case 1:
                return NetworkType.CONNECTED;
            case 2:
                return NetworkType.UNMETERED;
            case 3:
                return NetworkType.NOT_ROAMING;
            case 4:
                return NetworkType.METERED;
            default:
                throw new IllegalArgumentException("Could not convert " + networkType + " to NetworkType");
        }
    }

    /**
     * Creates a builder for a database stored under the given name.
     *
     * @param context  The {@link Context} the database is created for.
     * @param klass    The abstract database class.
     * @param name     The name of the database; must not be blank.
     *
     * @return A builder for the database.
     */
    @NonNull
    public static <T extends RoomDatabase> RoomDatabase.Builder<T> createDatabaseBuilder(
            @NonNull Context context,
            @NonNull Class<T> klass,
            @NonNull String name) {
        // A name of only spaces, such as "   ", trims to length 0 and is rejected here before Room
        // sees it.
        if (name.trim().length() == 0) {
            throw new IllegalArgumentException("Cannot build a database with null or empty name." +
                    " If you are trying to create an in memory database, use Room" +
                    ".inMemoryDatabaseBuilder");
        }
        return Room.databaseBuilder(context, klass, name);
    }

    /**
     * Logs an engagement event to Firebase Analytics.
     * Also logs the event to AppsFlyer the first time and every 5th time it happens.
     * @param context Context to retrieve sharedPrefs for tracking engagement counts
     */
    public static void logEngagement(Context context, String event) {
        // One counter per event name lives in the analytics file. logMilestoneEvent reads and
        // writes the same key, so both methods advance one shared count for a given name. That
        // file also holds logOneTimeEvent's booleans, and getInt on a key stored as a boolean
        // throws ClassCastException.
        SharedPreferences engagement = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        int occurrence = engagement.getInt(event, 0);
        occurrence++;

        // Milestones fire only on exact counts. The tenth call, for example, logs event_ten and
        // then event, and also reaches AppsFlyer with occurrence 10.
        if(occurrence == 1) {
            logEvent(context, event +
                    "_one");
        }
        if(occurrence == 5) {
            logEvent(context, event +
                    "_five");
        }
        if(occurrence == 10) {
            logEvent(context, event +
                    "_ten");
        }
        if(occurrence == 50) {
            logEvent(context, event +
                    "_fifty");
        }

        logEvent(context, event);

        // apply writes the new count asynchronously. The in-memory value updates at once, so the
        // next call reads the incremented count.
        engagement.edit().putInt(event, occurrence).apply();

        // Sends at counts 1, 5, 10, 15, 20 and so on. Count 2, for example, goes to Firebase only.
        if(occurrence % 5 == 0 || occurrence == 1) {
            // Log to AppsFlyer with the occurrence count
            HashMap<String, Object> payload = new HashMap<>();
            payload.put("engagement_occurrence", occurrence);
            AppsFlyerLib.getInstance().logEvent(context, event, payload);
        }
    }

    /**
     * Works like logEngagement without the AppsFlyer step. The caller's bundle is attached to
     * every milestone event and to the base event.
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
     * Returns 0 when layout.getChildCount() or state.getItemCount() is 0, or when either child is null. Otherwise it
     * returns an inclusive count of adapter positions: positions 3 and 7 give |3 - 7| + 1 = 5. With a
     * smooth scrollbar it returns the helper span between the children, capped at helper.getTotalSpace().
     */
    public static int computeScrollExtent(RecyclerView.State state, OrientationHelper helper, View startChild, View endChild, RecyclerView.LayoutManager layout, boolean smoothScrollbarEnabled) {

        int count = 0;

        // The guard makes an empty list or a missing child give 0 before any position lookup.
        if (layout.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null) return 0;
        if (!smoothScrollbarEnabled) {
            count = Math.abs(layout.getPosition(startChild) -
                    layout.getPosition(endChild)) + 1;
        } else {
            // The distance from the start child's decorated start to the end child's decorated
            // end. It is capped at the visible space, so a partly off-screen pair never reports
            // more than the space that is on screen.
            int totalHeight = helper.getDecoratedEnd(endChild) - helper.getDecoratedStart(startChild);
            count = Math.min(helper.getTotalSpace(), totalHeight);
        }

        return count;
    }

    /**
     * With reverseLayout false, uses the lower position. With reverseLayout true, counts the items
     * after the higher one: an item count of 20 and higher = 7 give 20 - 7 - 1 = 12. Results are
     * clamped to at least 0.
     */
    public static int computeScrollPosition(RecyclerView.State state, OrientationHelper helper, View startChild, View endChild, RecyclerView.LayoutManager layout, boolean smoothScrollbarEnabled, boolean reverseLayout) {
        int scrollPosition = 0;
        // Both children are ordered by adapter position first, so the result does not depend on
        // which was passed as start.
        if (layout.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null) return 0;

        final int itemsBefore;
        int firstChildRealPosition = Math.min(layout.getPosition(
                startChild), layout.getPosition(endChild));
        int lastChildRealPosition = Math.max(layout.getPosition(
                startChild), layout.getPosition(endChild));

        if (!reverseLayout) {
            // Choose the one with lower child position index
            itemsBefore = firstChildRealPosition;
            scrollPosition = Math.max(0, itemsBefore);
        } else {
            // Choose the one with higher child position index
            itemsBefore = state.getItemCount() - lastChildRealPosition - 1;
            scrollPosition = Math.max(0, itemsBefore);
        }

        if (!smoothScrollbarEnabled) {

            return scrollPosition;
        } else {
            // Overall height
            int totalHeight = helper.getDecoratedEnd(endChild) - helper.getDecoratedStart(startChild);
            int startPosition = helper.getStartAfterPadding();

            // We assume that all child views are the same size in one linear layout
            float sizePerItem =
                    (float) Math.abs(totalHeight) / (Math.abs(layout.getPosition(startChild) -
                            layout.getPosition(endChild)) + 1);
            // Adds the start child's offset from the padded edge. With scrollPosition 3, 100 per
            // item, start padding 0 and a decorated start of -40, the result is 3 * 100 + (0 -
            // -40) = 340.
            return Math.round(scrollPosition * sizePerItem + (startPosition -
                    helper.getDecoratedStart(startChild)));
        }

    }

    /**
     * Without a smooth scrollbar, the range is the item count state.getItemCount(). With one it is the
     * average span per item times the item count: 500 / 5 * 20 = 2000. The cast truncates.
     */
    public static int computeScrollRange(RecyclerView.State state, OrientationHelper helper, View startChild, View endChild, RecyclerView.LayoutManager layout, boolean smoothScrollbarEnabled) {
        int count = 0;
        if (layout.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null) return 0;

        if (!smoothScrollbarEnabled) {
            // This matches the item-count units that computeScrollExtent and computeScrollPosition
            // use when the smooth flag is off.
            count = state.getItemCount();
        } else {
            // Overall height
            int totalHeight = helper.getDecoratedEnd(endChild) - helper.getDecoratedStart(startChild);
            // We assume that all child views are the same size in one linear layout
            count = (int) (((float) totalHeight / (
                    Math.abs(layout.getPosition(startChild) -
                            layout.getPosition(endChild)) + 1)) * state.getItemCount());
        }

        return count;
    }

    /**
     * Logs an engagement event to Firebase Analytics.
     * @param eventResID The ID of the String resource which represents the event name
     */
    public static void logEventByResource(Context context, int eventResID) {
        // Resolves the event name from the string resource, then logs it with an empty bundle.
        final Bundle bundle = new Bundle();
        logFirebaseEvent(context, context.getString(eventResID), bundle);
    }

    /**
     * Logs an engagement event to Firebase Analytics.
     */
    public static void logEvent(Context context, String event) {
        // Shorthand for logFirebaseEvent with an empty bundle.
        final Bundle bundle = new Bundle();
        logFirebaseEvent(context, event, bundle);
    }

    /**
     * Logs an engagement event to Firebase Analytics.
     */
    public static void logFirebaseEvent(Context context, String event, @NonNull Bundle bundle) {
        // Also records the event name in the Crashlytics log. The analytics call itself is handed
        // to LoginSuccessListener once the user is known.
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
        final Bundle bundle = new Bundle();
        SharedPreferences engagement = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        // The flag shares the analytics file with the int counters, keyed by the raw event name.
        boolean loggedBefore = engagement.getBoolean(eventToken, false);
        if(! loggedBefore) {
            logFirebaseEvent(context, eventToken, bundle);
            // The flag is written right after logFirebaseEvent returns, not when the listener
            // runs. So a second call is skipped even if the first delivery is still pending.
            engagement.edit().putBoolean(eventToken, true).apply();
        }
    }

    public static boolean shouldShowPaywall(Context context) {
        // The checks run in order, and the first one that decides ends the method. An active
        // subscription wins before any preference, list or remote config is read.
        if(BillingManager.getInstance(context).hasActiveSubscription()) {
            return false;
        }
        SharedPreferences preferences = Prefs.getInstance(context).prefs;
        if(preferences != null && preferences.getBoolean("is_CORONA_user", false)) {
            // Users flagged as CORONA users never see the paywall
            return false;
        }
        // Reads the current value of the shared live block list, which stays null until a value
        // has been posted.
        ArrayList<Block> blocks = BlockRepository.getBlocksLiveData().getValue();
        if(blocks == null) {
            // List isn't fetched yet
            return false;
        }
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // If remote config has neither a fetched value nor a default for this key, getLong gives
        // 0. Then any list, even an empty one, meets the quota.
        final long maxBlockQuota = remoteConfig.getLong("max_block_quota");
        boolean paywallEnabled = useHardPaywallKillSwitch(remoteConfig);
        if(blocks.size() >= maxBlockQuota) {
            // The hard paywall opens on every call once the quota is reached, and this is the only
            // path that returns true.
            if(paywallEnabled) {
                AppHelpers.openPaywall(context);
                return true;
            } else {
                // Only show once every 10mins max
                SharedPreferences viewPreferences = Prefs.getInstance(context).prefs;
                long lastViewTime = viewPreferences != null ? viewPreferences.getLong("last_paywall_view", 0L) : 0L;
                Date date = new Date();
                long now = date.getTime();
                long diffInTime = (now - lastViewTime);
                // The soft paywall is limited by the last_paywall_view time: 600 * 1000 ms is ten
                // minutes. With a last view at t, a call at t + 599,999 does nothing and one at t
                // + 600,001 opens it. With no stored time the default 0 makes the gap large, so
                // the first call opens it.
                if(diffInTime > (600 * 1000)) {
                    AppHelpers.openPaywall(context);
                    Prefs prefs = Prefs.getInstance(context);
                    // The stored time is the same instant used for the gap check, taken from the
                    // same Date object. This method returns false even after opening the soft
                    // paywall here.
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
