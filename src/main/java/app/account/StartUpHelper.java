/*
 * Prepares the app at launch. It loads Remote Config defaults from an XML resource and starts a
 * fetch-and-activate, and it bootstraps the signed-in user. bootstrap first fills missing
 * preferences with defaults, then chains tasks on one shared single-thread executor. It loads the
 * user, then loads the installation together with the blocks followed by timesheets, then runs
 * post-load steps and hands back the user. The static currentUser is written by the first step and
 * read by the second, which relies on the steps running in order.
 */
package app.account;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import androidx.annotation.NonNull;

import app.data.format.Prefs;
import app.data.tracking.AppUtils;
import app.util.AppHelpers;
import co.privelio.timetracker.App;
import co.privelio.timetracker.R;
import co.privelio.timetracker.model.User;
import co.privelio.timetracker.util.common.BootstrapException;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * User sign in, user and data bootstrapping.
 */
public class StartUpHelper {

    /** Cached value of the currently signed-in user. */
    public static User currentUser;

    /**
     * One worker thread, so every continuation in bootstrap runs off the calling thread and
     * strictly one after another.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Initializes {@link FirebaseRemoteConfig} with default values and then sends
     * a request to fetch and activate the latest values.
     */
    public static Task<Boolean> loadRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Every value is stored as the text found in the XML, so numbers and booleans go in as
        // strings.
        HashMap<String, Object> defaults = new HashMap<>();
        // read the key/value entries of the defaults XML resource
        try {
            Resources resources = App.context.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                XmlResourceParser xml = resources.getXml(R.xml.remote_config_defaults);
                int eventType = xml.getEventType();
                String currentTag = null;
                String key = null;
                String value = null;
                // Walks the pull-parser events: a start tag remembers its name, text under key or
                // value is captured, and the end of an entry commits the pair. For an entry
                // holding key a and value b, a is saved as key, b as value, and the closing entry
                // tag puts a mapped to b into defaults.
                for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        currentTag = xml.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xml.getName().equals("entry")) {
                            if (key != null && value != null) {
                                defaults.put(key, value);
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                        "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            // Reset after each entry so a missing tag in the next entry cannot
                            // reuse the previous entry's key or value.
                            key = null;
                            value = null;
                        }
                        // Clearing the tag on every end tag keeps text between elements from being
                        // taken as a key or value.
                        currentTag = null;
                    } else if (eventType == XmlPullParser.TEXT && currentTag != null) {
                        switch (currentTag) {
                            case "key":
                                key = xml.getText();
                                break;
                            case "value":
                                value = xml.getText();
                                break;
                            default:
                                Log.w("FirebaseRemoteConfig",
                                        "Encountered an unexpected tag while parsing the defaults XML.");
                                break;
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse error stops reading but keeps the entries already collected, and the
            // defaults are still set and the fetch still runs below.
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }

        // store the defaults in the defaults cache
        remoteConfig.setDefaultsAsync(defaults);

        // fetch with the stored minimum interval, then activate
        // addOnFailureListener returns the same task, so callers still see a failed fetch after it
        // is reported to Crashlytics.
        return remoteConfig.fetchAndActivate()
                .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }

    /**
     * Begins the phase of the app startup where the user data is loaded
     * and signed in. The Firebase user is then used to reference other
     * data for bootstrapping the app.
     */
    public static Task<User> bootstrap() {
        AppHelpers.logEventByResource(App.context, R.string.loadingStarted);

        // write every setting back, falling back to its default where it is not set yet
        Prefs prefs = Prefs.getInstance(App.context);
        // Each setting is read and written back with a fallback, so stored values stay unchanged
        // and only missing keys receive defaults. For example, an empty store gets 15 for
        // payperiod.twice_d2.value, while a stored 10 stays 10.
        SharedPreferences.Editor editor = prefs.prefs.edit();
        editor.putString("reimbursement-name-key",
                prefs.prefs.getString("reimbursement-name-key", prefs.context.getString(R.string.expense_mileage)));
        editor.putString("other-income-name-key",
                prefs.prefs.getString("other-income-name-key", prefs.context.getString(R.string.bonus_tips)));
        editor.putLong("automation-manual-switch", prefs.prefs.getLong("automation-manual-switch", 0L));
        editor.putString("weekly_overtime.hours",
                prefs.getValueAsString("weekly_overtime.hours", String.format(Locale.getDefault(), "%d", 40)));
        editor.putLong("weekly_overtime.coef.index", prefs.prefs.getLong("weekly_overtime.coef.index", 0L));
        editor.putString("weekly_overtime.coef.text", prefs.prefs.getString("weekly_overtime.coef.text", "None"));
        editor.putString("daily_overtime.hours1",
                prefs.getValueAsString("daily_overtime.hours1", String.format(Locale.getDefault(), "%d", 8)));
        editor.putLong("daily_overtime.coef.index1", prefs.prefs.getLong("daily_overtime.coef.index1", 0L));
        editor.putString("daily_overtime.coef.text1", prefs.prefs.getString("daily_overtime.coef.text1", "None"));
        editor.putString("daily_overtime.hours2",
                prefs.getValueAsString("daily_overtime.hours2", String.format(Locale.getDefault(), "%d", 12)));
        editor.putLong("daily_overtime.coef.index2", prefs.prefs.getLong("daily_overtime.coef.index2", 0L));
        editor.putString("daily_overtime.coef.text2", prefs.prefs.getString("daily_overtime.coef.text2", "None"));
        editor.putLong("payperiod.length.value", prefs.prefs.getLong("payperiod.length.value", 1L));
        editor.putLong("payperiod.twice_d1.value", prefs.prefs.getLong("payperiod.twice_d1.value", 1L));
        editor.putLong("payperiod.twice_d2.value", prefs.prefs.getLong("payperiod.twice_d2.value", 15L));
        editor.putLong("payperiod.length.unit", prefs.prefs.getLong("payperiod.length.unit", 2L));
        // default pay period start: first day of the current month
        Calendar calendar = Calendar.getInstance();
        // Only the date is formatted below, so these time fields don't change the stored string.
        // Moving to day 1 gives the first of the current month in the default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String startDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        editor.putString("payperiod.startdate", prefs.prefs.getString("payperiod.startdate", startDate));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // later reads in this process see the new values.
        editor.apply();

        return AuthManager.instance.getUser().continueWithTask(executor,
                new Continuation<User, Task<Void>>() {
                    @Override
                    public Task<Void> then(@NonNull Task<User> task) throws BootstrapException {
                        if (task.getException() == null) {
                            // Kept in the shared static field because the next step reads it to
                            // build the final result.
                            currentUser = task.getResult();
                            // With a user present, the installation load runs alongside a chain
                            // that loads timesheets after the block fetch ends. The timesheets
                            // load whether or not the fetch succeeded, because
                            // EmptyResultContinuation ignores its result.
                            if (currentUser != null) {
                                // Save UID for crash reporting
                                FirebaseCrashlytics.getInstance().setUserId(currentUser.getId());
                                // continue loading all the blocks and the installation document
                                return AppUtils.whenAll(
                                        InstallationManager.loadInstallation(App.context),
                                        BlockRepository.fetchBlocks().continueWithTask(executor, new EmptyResultContinuation()));
                            } else {
                                // A successful load with no user counts as a failure: throwing
                                // here makes this continuation's task fail with
                                // BootstrapException.
                                throw new BootstrapException("failed to load user");
                            }
                        } else {
                            // A failed user load is passed on as a failed task, so later steps see
                            // the original exception.
                            return AppUtils.forException(task.getException());
                        }
                    }
                }).continueWithTask(executor, new Continuation<Void, Task<User>>() {
            @Override
            public Task<User> then(@NonNull Task<Void> task) {
                // The post-load steps run only when the previous combined task has no exception,
                // and the user saved in currentUser by the first step is then returned.
                if (task.getException() == null) {
                    AppHelpers.logEventByResource(App.context, R.string.loadingComplete);
                    StatsCache.instance.refresh(App.context);
                    BillingManager.getInstance(App.context);
                    return AppUtils.forResult(currentUser);
                } else {
                    return AppUtils.forException(task.getException());
                }
            }
        }).continueWithTask(executor, new Continuation<User, Task<User>>() {
            @Override
            public Task<User> then(@NonNull Task<User> task) throws BootstrapException {
                if (task.getException() != null) {
                    Exception e = task.getException();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // The class is compared exactly, so only a plain GoogleAuthException passes
                    // through unchanged. Its subclasses and any other error are wrapped in a new
                    // BootstrapException with the original as cause, including a
                    // BootstrapException from the first step.
                    if (!e.getClass().equals(GoogleAuthException.class)) {
                        Log.e("StartUpHelper", "failed to sign in");
                        throw new BootstrapException("failed to load user data", e);
                    } else {
                        return AppUtils.forException(e);
                    }
                } else {
                    // On success the incoming task already holds currentUser, so it is returned as
                    // is.
                    return task;
                }
            }
        });
    }
}
