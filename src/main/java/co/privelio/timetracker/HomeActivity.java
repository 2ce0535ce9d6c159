/*
 * Runs the home screen of a time tracker: a punch-in timer with breaks, earnings or hours totals
 * for the current day, week and pay period, a location-tracking toggle, and prompts for feedback,
 * sign-in and a survey. Timer state lives in timerStart, breakStart and breakLength, mirrored in
 * the AppPrefs preferences, so onResume and onWindowFocusChanged call loadTimerState before
 * updateDisplay to draw what is stored. updateDisplay fills the totals from StatsCache and then
 * calls updateTimerUi and updateTrackingToggle. The timer, break and stats-mode handlers change
 * state, persist it, then redraw through one of these. Tracking status is resolved on a background
 * executor and applied on the main thread, and a java.util.Timer redraws the running timer twice a
 * second until onPause, punch-out or an idle redraw cancels it.
 */
package co.privelio.timetracker;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import app.StatusObserver;
import app.SignInClickListener;
import app.BaseActivity;
import app.HomeStartDateListener;
import app.UnclassifiedCountListener;
import app.util.AppHelpers;
import app.account.AuthManager;
import app.account.BackgroundExecutors;
import app.account.BillingManager;
import app.account.BillingSyncTask;
import app.account.BlockRepository;
import app.account.FeedbackSubmitTask;
import app.account.NotificationHelper;
import app.account.StatsCache;
import app.account.StatsCache.MonthStats;
import app.account.StatsCache.PeriodTotals;
import app.data.format.MoneyFormat;
import app.data.format.PayPeriods;
import app.data.tracking.AppUtils;
import app.data.tracking.LogActivityParser;
import app.data.tracking.TrackingScheduler;
import app.data.tracking.TrackingStatus;
import app.data.tracking.remote.LocationRepository;
import app.data.tracking.remote.LocationsLoadListener;
import app.data.tracking.remote.ResolveTrackingStatusTask;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.privelio.timetracker.model.Block;
import co.privelio.timetracker.model.Feedback;
import co.privelio.timetracker.util.TimerControlBroadcastReceiver;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import twostagerate.FeedbackWithRatingReceivedListener;
import twostagerate.TwoStageRate;
import twostagerate.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Extends BaseActivity, which supplies navMenuItemId, setupNavigation, startSignIn and
 * showEarnings used below; updateDisplay overrides a method declared there.
 */
public class HomeActivity extends BaseActivity {
    /**
     * Passed to BlockRepository.loadCurrentPeriodEarnings at the start of each updateDisplay.
     */
    public static final int INITIAL_VALUE = 0;

    @BindView(R.id.monthValueText)
    public TextView monthEarnings;

    @BindView(R.id.weekValueText)
    public TextView weekEarnings;

    @BindView(R.id.dayValueText)
    public TextView todayEarnings;

    @BindView(R.id.break_btn)
    public Button breakButton;

    @BindView(R.id.timerCard)
    public CardView timerCard;

    @BindView(R.id.startTimeText)
    public TextView startTimeLabel;

    @BindView(R.id.timerLabel)
    public TextView timerLabel;

    @BindView(R.id.breakLabel)
    public TextView breakLengthLabel;

    @BindView(R.id.timerRunningCard)
    public CardView timerRunningCard;

    @BindView(R.id.button_image_view)
    public AppCompatImageView timerIcon;

    @BindView(R.id.unclassified_count_text)
    public TextView unclassifiedCountText;

    @BindView(R.id.tracking_toggle_text)
    public TextView trackingToggleText;

    @BindView(R.id.tracking_toggle_icon)
    public AppCompatImageView trackingToggleIcon;

    @BindView(R.id.feedback_card)
    public CardView feedbackCard;

    @BindView(R.id.signin_card)
    public CardView signInCard;

    /**
     * Total milliseconds of breaks already ended in the current run; an open break is added only
     * when it ends or at punch-out, and the total is persisted under break_length_key.
     */
    public Long breakLength = 0l;
    /**
     * Set while the timer runs, null otherwise; updateTimerUi uses it to choose between the idle
     * card and the running card.
     */
    public Date timerStart;
    /**
     * Non-null only during a break; the break button text and the timer icon follow it.
     */
    public Date breakStart;
    /**
     * Repeating ticker for the timer label, kept null when not ticking so updateTimerUi creates at
     * most one and onPause and stopTimer can cancel it.
     */
    public Timer timer = null;
    /**
     * Opened in onCreate from AppPrefs and read by nearly every method here, so those methods rely
     * on onCreate having run.
     */
    public SharedPreferences prefs;

    /**
     * Last known tracking status; null until the cached or resolved value arrives, and
     * updateTrackingToggle leaves the toggle styling untouched while it is null.
     */
    public TrackingStatus trackingStatus = null;

    @Override
    public void updateDisplay() {
        // Mode 1 shows money and any other value shows hours; toggleStatsDisplay flips the sign,
        // so the stored value alternates between 1 and -1.
        int statsDisplayMode = prefs.getInt("stats_display_mode_key", 1);
        ArrayList<PeriodTotals> earningsByPeriod;
        BlockRepository.loadCurrentPeriodEarnings(INITIAL_VALUE);
        StatsCache cache = StatsCache.instance;
        long now = new Date().getTime();
        // Three keys into StatsCache for this moment; a missing entry is replaced by a freshly
        // built object rather than skipped, so all three text views are always written.
        int weekKey = PayPeriods.getWeekKey(now);
        int periodKey = PayPeriods.getPeriodCount(now);
        int dayKey = PayPeriods.getDayKey(now);

        MonthStats weekStats;
        if (cache.weekStats.get(weekKey) != null) {
            weekStats = cache.weekStats.get(weekKey);
        } else {
            weekStats = cache.new MonthStats(now);
        }

        PeriodTotals periodTotals;
        if (cache.periodStats.get(periodKey) != null) {
            periodTotals = cache.periodStats.get(periodKey);
        } else {
            periodTotals = cache.new PeriodTotals();
        }

        PeriodTotals dayTotals;
        // Day totals are looked up inside the week stats rather than in a top-level map of the
        // cache.
        if (weekStats.dayStats.get(dayKey) != null) {
            dayTotals = weekStats.dayStats.get(dayKey);
        } else {
            dayTotals = cache.new PeriodTotals();
        }
        // The list order is fixed as day, week, pay period, and the three reads below depend on
        // that order; weekStats fits because MonthStats is usable as a PeriodTotals.
        earningsByPeriod = new ArrayList<>();
        earningsByPeriod.add(dayTotals);
        earningsByPeriod.add(weekStats);
        earningsByPeriod.add(periodTotals);

        final PeriodTotals todayTotals = earningsByPeriod.get(0);
        final PeriodTotals weekTotals = earningsByPeriod.get(1);
        final PeriodTotals monthTotals = earningsByPeriod.get(2);

        if (statsDisplayMode == 1) {
            todayEarnings.setText(MoneyFormat.formatMoney(todayTotals.earnings));
            weekEarnings.setText(MoneyFormat.formatMoney(weekTotals.earnings));
            monthEarnings.setText(MoneyFormat.formatMoney(monthTotals.earnings));
        } else {
            todayEarnings.setText(MoneyFormat.formatDuration(this, todayTotals.hours));
            weekEarnings.setText(MoneyFormat.formatDuration(this, weekTotals.hours));
            monthEarnings.setText(MoneyFormat.formatDuration(this, monthTotals.hours));
        }

        // The feedback card appears only when at least three blocks exist and feedback_given is
        // still false; a null block list counts as zero, and giveFeedback sets the flag, so the
        // card then stays hidden.
        final boolean feedbackGiven = prefs.getBoolean("feedback_given", false);
        final int blockCount = BlockRepository.blocks == null ? 0 : BlockRepository.blocks.size();
        if (!feedbackGiven && blockCount >= 3) {
            feedbackCard.setVisibility(View.VISIBLE);
        } else {
            feedbackCard.setVisibility(View.GONE);
        }

        updateTimerUi();

        // The sign-in card is hidden once AppUtils reports a last signed-in account, shown
        // otherwise.
        if (AppUtils.getLastSignedInAccount(this) != null) {
            signInCard.setVisibility(View.GONE);
        } else {
            signInCard.setVisibility(View.VISIBLE);
        }

        updateTrackingToggle();
    }

    /**
     * Rebuilds the three timer fields from preferences; stored values of zero or below, including
     * the -1 default for a missing key, mean no timer or no break, and a missing break length
     * reads as 0.
     */
    public final void loadTimerState() {
        final long startTime = prefs.getLong("timer_start_key", -1);
        if (startTime > 0) {
            timerStart = new Date(startTime);
        } else {
            timerStart = null;
        }

        final long breakTime = prefs.getLong("break_start_key", -1);
        if (breakTime > 0) {
            breakStart = new Date(breakTime);
        } else {
            breakStart = null;
        }

        breakLength = prefs.getLong("break_length_key", 0);
    }

    /**
     * Shows a status at once from AppUtils.getTrackingStatus when none is known yet, then resolves
     * the current one in the background; each path redraws the toggle only when the status
     * actually changed.
     */
    public void refreshTrackingStatus() {
        // start with the cached value
        if (trackingStatus == null) {
            TrackingStatus newStatus = AppUtils.getTrackingStatus(this);
            if (trackingStatus != newStatus) {
                trackingStatus = newStatus;
                updateTrackingToggle();
            }
        }

        // resolve async
        LocationRepository repository = LocationRepository.getInstance(this);
        // Each call resolves on the shared background executor. Results are delivered on the main
        // thread because they touch views.
        Task<TrackingStatus> statusTask = AppUtils.call(BackgroundExecutors.executor, new ResolveTrackingStatusTask(repository, this));
        statusTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<TrackingStatus>() {
            @Override
            public void onSuccess(TrackingStatus newStatus) {
                if (trackingStatus != newStatus) {
                    trackingStatus = newStatus;
                    updateTrackingToggle();
                }
            }
        });
        // Any failure is logged and shown as TRACKING_STATUS_UNEXPECTED_ERROR, which the toggle
        // renders as a load error and toggleAutomation treats like tracking off.
        statusTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                trackingStatus = TrackingStatus.TRACKING_STATUS_UNEXPECTED_ERROR;
                updateTrackingToggle();
            }
        });
    }

    /**
     * Formats time since timerStart as hours:minutes:seconds with hours unbounded; for example
     * 3,725,000 ms gives 01:02:05. Does nothing without a running timer.
     */
    public final void updateTimerLabel() {
        if (timerStart == null) {
            return;
        }
        long currentTime = new Date().getTime();
        long duration = currentTime - timerStart.getTime();
        String timeString = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
        timerLabel.setText(timeString);

        // During a break the label shows ended breaks plus the current one: with breakLength at
        // 120,000 ms and a break begun 30 s ago, breakDuration is 150,000 ms and the label gets 2
        // minutes and 30 seconds.
        if (breakStart != null) {
            long breakDuration = (currentTime + breakLength) - breakStart.getTime();
            long breakMinutes = TimeUnit.MILLISECONDS.toMinutes(breakDuration);
            long breakSeconds = TimeUnit.MILLISECONDS.toSeconds(breakDuration) % TimeUnit.MINUTES.toSeconds(1);
            breakLengthLabel.setText(getString(R.string.break_run, breakMinutes, breakSeconds));
        }
    }

    /**
     * Switches between the idle and running cards, starts or stops the ticker, and sets the break
     * button, icon and labels for the current timer and break state.
     */
    public final void updateTimerUi() {
        if (timerStart != null) {
            timerCard.setVisibility(View.GONE);
            timerRunningCard.setVisibility(View.VISIBLE);
            // The null check keeps repeated calls from stacking tickers; the ticker thread is not
            // the UI thread, so each tick posts updateTimerLabel through runOnUiThread, first at
            // once and then every 500 ms.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateTimerLabel();
                            }
                        });
                    }
                }, 0, 500);
            }
            // Drawn immediately as well, so the label is right before the first posted tick runs.
            updateTimerLabel();
            if (breakStart == null) {
                breakButton.setText(R.string.start_break);
                timerIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_timer));
                final long breakMinutes = TimeUnit.MILLISECONDS.toMinutes(breakLength);
                // breakLength is in milliseconds: 0 passes 0 minutes to break_stop, 45,000 ms
                // gives the less-than-a-minute text, 90,000 ms gives break_stop_1, and 150,000 ms
                // passes 2 to break_stop.
                if (breakLength < 1) {
                    breakLengthLabel.setText(getString(R.string.break_stop, breakMinutes));
                } else if (breakMinutes < 1) {
                    breakLengthLabel.setText(R.string.break_less_than_minute);
                } else if (breakMinutes < 2) {
                    breakLengthLabel.setText(R.string.break_stop_1);
                } else {
                    breakLengthLabel.setText(getString(R.string.break_stop, breakMinutes));
                }
            } else {
                breakButton.setText(R.string.end_break);
                timerIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_free_breakfast_black_24dp));
            }
            startTimeLabel.setText(getString(R.string.timer_title, PayPeriods.formatTime(timerStart)));

            // Sent on every redraw of a running timer, so it fires on each updateDisplay and break
            // toggle while a run is active, not just at punch-in.
            Intent intent = new Intent(this, TimerControlBroadcastReceiver.class);
            intent.setAction("co.privelio.UPDATETIMERUI");
            sendBroadcast(intent);
        } else {
            timerCard.setVisibility(View.VISIBLE);
            timerRunningCard.setVisibility(View.GONE);

            // With no active run any leftover ticker is cancelled and dropped, so a later run
            // creates a fresh one.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1900);
        }
    }

    /**
     * Hides the unclassified badge and starts loading its count again, then styles the toggle
     * text, color and icon from trackingStatus.
     */
    public final void updateTrackingToggle() {
        unclassifiedCountText.setVisibility(View.GONE);

        // load the unclassified locations in the background and update the badge when done
        LocationRepository repository = LocationRepository.getInstance(this);
        LogActivityParser.getInstance().setContext(this);
        // LocationsLoadListener runs once the log parse finishes and completes completionSource;
        // UnclassifiedCountListener then gets that result on the main thread. This load starts
        // even while trackingStatus is null, since the early return comes after it.
        TaskCompletionSource completionSource = new TaskCompletionSource<>();
        LogActivityParser.getInstance().getParseTask().addOnCompleteListener(new LocationsLoadListener(repository, completionSource));
        completionSource.getTask().addOnCompleteListener(TaskExecutors.MAIN_THREAD, new UnclassifiedCountListener(this));

        if (trackingStatus == null) {
            return;
        }

        // toggleAutomation acts on the same statuses, so the two switches must stay in step.
        switch (trackingStatus) {
            case TRACKING_STATUS_CURRENT_LOCATION:
            case TRACKING_STATUS_FETCHING_LOCATION:
                trackingToggleText.setText(R.string.on);
                trackingToggleText.setTextColor(getResources().getColor(R.color.colorAccent));
                trackingToggleIcon.setImageResource(R.drawable.ic_pin_drop_black_24dp);
                ImageViewCompat.setImageTintList(trackingToggleIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent)));
                break;

            case TRACKING_STATUS_IGNORED_LOCATION:
            case TRACKING_STATUS_PAUSED_TODAY:
            case TRACKING_STATUS_PAUSED_HOUR:
            case TRACKING_STATUS_PAUSED_AIRPLANE_MODE:
            case TRACKING_STATUS_PAUSED_LOCATION_SERVICES_DISABLED:
                trackingToggleText.setText(R.string.paused);
                trackingToggleText.setTextColor(getResources().getColor(R.color.colorAccent));
                trackingToggleIcon.setImageResource(R.drawable.ic_pin_drop_black_24dp);
                ImageViewCompat.setImageTintList(trackingToggleIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent)));
                break;

            case TRACKING_STATUS_OFF:
            case TRACKING_STATUS_PERMISSION_REQ:
                trackingToggleText.setText(R.string.off);
                trackingToggleText.setTextColor(getResources().getColor(R.color.grey_button_color));
                trackingToggleIcon.setImageResource(R.drawable.ic_location_off_black_24dp);
                ImageViewCompat.setImageTintList(trackingToggleIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.grey_button_color)));
                break;

            case TRACKING_STATUS_UNEXPECTED_ERROR:
                trackingToggleText.setText(R.string.load_error);
                trackingToggleText.setTextColor(getResources().getColor(R.color.grey_button_color));
                trackingToggleIcon.setImageResource(R.drawable.ic_location_off_black_24dp);
                ImageViewCompat.setImageTintList(trackingToggleIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.grey_button_color)));
                break;

            // A status outside the listed cases leaves the toggle as it was and is only reported
            // to Crashlytics.
            default:
                FirebaseCrashlytics.getInstance().recordException(new Exception("encountered unknown tracking state: " + trackingStatus));
                break;
        }
    }

    /**
     * Opens BlockDetailsActivity for a manual entry in the default project with request code 1,
     * unless the paywall check returns true first.
     */
    @OnClick(R.id.create_button)
    public void createNewBlock(View view) {
        if (AppHelpers.shouldShowPaywall(this)) {
            return;
        }

        AppHelpers.logEngagement(this, "manual_entry");
        Intent intent = BlockDetailsActivity.intentForManualBlock(this, AuthManager.instance.getDefaultProject());
        startActivityForResult(intent, 1);
    }

    @OnClick(R.id.timer_start_edit_btn)
    public void editStartClicked(View view) {
        if (timerStart == null) {
            return;
        }
        // The picker starts at the current start time; HomeStartDateListener receives the chosen
        // value. Clicks with no running timer are ignored above.
        PayPeriods.showTimePicker(this, timerStart, new HomeStartDateListener(this));
    }

    /**
     * Shows the two-stage rating prompt; called by the feedback card button and by onResume with a
     * null view when the prompt is due.
     */
    @OnClick(R.id.feedback_btn)
    public void giveFeedback(View view) {
        AppHelpers.logEvent(this, "feedback_prompt_shown");
        TwoStageRate rate = TwoStageRate.with(this);
        rate.resetOnDismiss(false);
        // The threshold and both reset flags go into static settings and shared preferences, so
        // they outlast this one prompt.
        TwoStageRate.settings.thresholdRating = 4.0F;
        Utils.setBooleanSystemValue("TwoStageRateShouldResetOnDecliningForFeedBack", true, rate.context);
        Utils.setBooleanSystemValue("TwoStageRateShouldResetOnDecliningToRate", true, rate.context);
        // Runs when the user submits a rating with optional text: it goes to Firebase and to
        // AppsFlyer on a 5-point scale, and a Feedback is submitted on the background executor
        // once the user task succeeds.
        rate.feedbackWithRatingReceivedListener = new FeedbackWithRatingReceivedListener() {
            @Override
            public void onFeedbackReceived(float rating, String feedbackMessage) {
                final Bundle params = new Bundle();
                params.putFloat("rating", rating);
                if (feedbackMessage != null) {
                    params.putString("feedback", feedbackMessage);
                }
                AppHelpers.logFirebaseEvent(HomeActivity.this, "feedback", params);

                final Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put(AFInAppEventParameterName.RATING_VALUE, rating);
                eventValues.put(AFInAppEventParameterName.MAX_RATING_VALUE, 5.0);
                AppsFlyerLib.getInstance().logEvent(HomeActivity.this, AFInAppEventType.RATE, eventValues);

                Feedback feedback = new Feedback(null, feedbackMessage, rating);
                AuthManager.instance.getUser().addOnSuccessListener(BackgroundExecutors.executor, new FeedbackSubmitTask(feedback));
            }
        };
        // The flag is set before the dialog appears, so dismissing it still counts as feedback
        // given, and the following updateDisplay hides the feedback card.
        prefs.edit().putBoolean("feedback_given", true).apply();
        updateDisplay();
        rate.feedbackDialog.title = getString(R.string.feedback_title);
        rate.feedbackDialog.description = getString(R.string.feedback_body);
        rate.setRatePromptTitle(getString(R.string.feedback_prompt));
        rate.confirmRateDialog.description = getString(R.string.review_prompt_body);
        rate.showRatePromptDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 shows the time_saved snackbar whichever request started the child, manual
        // entry (1) or punch-out review (2).
        if (resultCode == 1) {
            Snackbar.make(findViewById(R.id.additional_actions), R.string.time_saved, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the layout and views, loads pay period settings, subscribes to block changes,
     * schedules tracking alarms and counts the session toward the rating prompt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        navMenuItemId = R.id.nav_home;
        setupNavigation();

        PayPeriods.loadWeekStartDay();
        PayPeriods.loadPayPeriodConfig();

        // Binding must follow setContentView, since the bound views come from that layout.
        ButterKnife.bind(this);

        BlockRepository.getBlocksLiveData().observe(this, new StatusObserver(this));

        TrackingScheduler.instance.scheduleTrackingAlarms(this, false);

        prefs = this.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);

        // count this session towards the rating prompt
        TwoStageRate rate = TwoStageRate.with(this);
        // Adds one to TWOSTAGEEVENTCOUNT per activity creation; onResume compares this count with
        // eventsTimes, which it sets to 5.
        Utils.setIntSystemValue("TWOSTAGEEVENTCOUNT", Utils.getIntSystemValue("TWOSTAGEEVENTCOUNT", rate.context) + 1, rate.context);

        AppHelpers.logEngagement(this, "home_session");
    }

    /**
     * Stops the ticker while the screen is in the background; onResume calls updateDisplay, which
     * recreates it through updateTimerUi when a run is active.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Alarms are rescheduled with the second argument true after every permission answer,
        // granted or not.
        TrackingScheduler.instance.scheduleTrackingAlarms(this, true);

        // Only a grant of the first permission in request 111 is logged, through logOneTimeEvent.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 111) {
                AppHelpers.logOneTimeEvent(this, "permission_granted");
            }
        }
    }

    /**
     * Reloads timer state before drawing, refreshes tracking, then decides on the rating prompt,
     * the survey, a billing sync and a one-time sign-in prompt.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadTimerState();
        refreshTrackingStatus();
        updateDisplay();
        AppHelpers.logEventByResource(this, R.string.home_activity_shown);
        TwoStageRate rate = TwoStageRate.with(this);
        // Both the stored total and the in-memory eventsTimes are set to 5 on every resume, so
        // five session counts from onCreate make the prompt due.
        Utils.setIntSystemValue("TwoStageRateTotalEventCount", 5, rate.context);
        TwoStageRate.settings.eventsTimes = 5;

        // decide whether the rating prompt is due (launch count, days since install or event count)
        boolean shouldShowFeedback;
        // TWOSTAGESTOPTRACK set to true turns the prompt off entirely.
        if (!rate.context.getSharedPreferences("TwoStageRate", Context.MODE_PRIVATE).getBoolean("TWOSTAGESTOPTRACK", false)) {
            // While the launch count is below TwoStageRate.settings.launchTimes, the prompt is due
            // only by days since install or by event count. Otherwise it is shown at once.
            if (Utils.getIntSystemValue("TWOSTAGELAUNCHCOUNT", rate.context) < TwoStageRate.settings.launchTimes) {
                long installDate = Utils.getLongSystemValue("TWOSTAGEINSTALLDATE", rate.context);
                long daysSinceInstall = 0L;
                boolean installDaysReached;
                // A missing install date is recorded as now on first check, so days are counted
                // from that moment and are not reached on this pass.
                if (installDate == 0L) {
                    if (Utils.getLongSystemValue("TWOSTAGEINSTALLDATE", rate.context) == 0L) {
                        long time = new Date(System.currentTimeMillis()).getTime();
                        SharedPreferences.Editor editor = rate.context.getSharedPreferences("TwoStageRate", Context.MODE_PRIVATE).edit();
                        editor.putLong("TWOSTAGEINSTALLDATE", time);
                        editor.commit();
                    }
                    installDaysReached = false;
                } else {
                    Date installDay = new Date(Utils.getLongSystemValue("TWOSTAGEINSTALLDATE", rate.context));
                    Date today = new Date(System.currentTimeMillis());
                    Calendar installCalendar = Utils.getDatePart(installDay);
                    Calendar todayCalendar = Utils.getDatePart(today);
                    // Counts calendar days by stepping the install date forward one day at a time
                    // until it is no longer before today; an install three dates back gives 3,
                    // compared with installDays.
                    while (installCalendar.before(todayCalendar)) {
                        installCalendar.add(Calendar.DATE, 1);
                        daysSinceInstall += 1L;
                    }
                    installDaysReached = daysSinceInstall >= TwoStageRate.settings.installDays;
                }
                shouldShowFeedback = installDaysReached
                        || Utils.getIntSystemValue("TWOSTAGEEVENTCOUNT", rate.context) >= TwoStageRate.settings.eventsTimes;
            } else {
                shouldShowFeedback = true;
            }
        } else {
            shouldShowFeedback = false;
        }

        if (shouldShowFeedback) {
            giveFeedback(null);
        }

        // the survey is only shown to English users
        final boolean isEnglish = Locale.getDefault().getLanguage().equalsIgnoreCase("en");

        // A non-null pending survey id starts SurveyActivity on top of the home screen.
        if (isEnglish && SurveyActivity.getPendingSurveyId(this) != null) {
            Intent i = new Intent();
            i.setClass(this, SurveyActivity.class);
            startActivity(i);
        }

        BillingManager billingManager = BillingManager.getInstance(this);
        // Billing sync and SKU preparation run only once the billing processor reports
        // initialized; the sync goes to BillingManager's own executor.
        if (billingManager.billingProcessor.isInitialized()) {
            BillingManager.executor.submit(new BillingSyncTask(billingManager));
            billingManager.prepareSkus(this);
        }

        // prompt once to sign in when a subscription is found on an anonymous user
        if (!BillingManager.getInstance(this).isSubscriptionLinked(this)) {
            final boolean hasActiveSubscription = BillingManager.getInstance(this).hasActiveSubscription();
            final boolean signInPrompted = prefs.getBoolean("sign_in_prompted", false);
            // Needs an active subscription that is not linked, an anonymous user and no earlier
            // prompt; sign_in_prompted is saved before showing, so the dialog appears at most
            // once.
            if (hasActiveSubscription && AuthManager.instance.isAnonymous() && !signInPrompted) {
                prefs.edit().putBoolean("sign_in_prompted", true).apply();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.subscription_detected);
                builder.setMessage(R.string.subscription_detected_on_anonymous_user);
                builder.setPositiveButton(R.string.sign_in, new SignInClickListener(this));
                // Back and outside touches can't dismiss it, leaving the sign-in button handled by
                // SignInClickListener.
                builder.setCancelable(false);
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus rereads the timer from preferences and redraws, so the screen follows
        // what is stored.
        if (hasFocus) {
            loadTimerState();
            updateDisplay();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @OnClick(R.id.unclassifed_count_card)
    public void showUnclassifiedTimes(View view) {
        AppHelpers.logEngagement(this, "view_tracked_times");
        startActivity(new Intent(this, TrackedTimesActivity.class));
    }

    @OnClick(R.id.signin_card)
    public void signIn(View view) {
        startSignIn();
    }

    /**
     * Begins a new run now with no breaks; the fields are set first and all three values
     * persisted, then the running card is drawn. Blocked when the paywall check returns true.
     */
    @OnClick(R.id.timer_btn)
    public void startTimer(View view) {
        if (AppHelpers.shouldShowPaywall(this)) {
            return;
        }

        timerStart = new Date();
        breakLength = 0l;
        breakStart = null;
        prefs.edit()
                .putLong("timer_start_key", timerStart.getTime())
                .putLong("break_length_key", breakLength)
                .remove("break_start_key")
                .apply();

        updateTimerUi();
        AppHelpers.logEvent(this, "punch_in");
    }

    /**
     * Cancels the ticker, closes any open break into breakLength, saves a timer block and opens it
     * for review with request code 2, then clears the run in memory and preferences.
     */
    @OnClick(R.id.stop_btn)
    public void stopTimer(View view) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Date timerEnd = new Date();
        // An open break is closed at punch-out: a break started at 12:00:00 with punch-out at
        // 12:05:30 adds 330,000 ms.
        if (breakStart != null) {
            breakLength += timerEnd.getTime() - breakStart.getTime();
        }

        final Block newBlock = BlockRepository.createBlock("timer");
        // If timerStart is null the stored start is used; failing that the block starts at its
        // end, giving a zero-length block, and both cases are reported to Crashlytics.
        if (timerStart == null) {
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("timer start was null on punch out!"));
            final long timerStartTime = prefs.getLong("timer_start_key", -1);
            if (timerStartTime > 0) {
                timerStart = new Date(timerStartTime);
            } else {
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Stored timer punch out was null!"));
                timerStart = timerEnd;
            }
        }
        newBlock.setStart(timerStart);
        newBlock.setEnd(timerEnd);
        newBlock.setBreakLength(breakLength);
        // The block is saved before the details screen opens, and the fields are cleared only
        // afterward, while newBlock keeps the start used for the reminder.
        BlockRepository.saveBlock(newBlock);
        Intent intent = BlockDetailsActivity.intentForBlock(this, newBlock);
        startActivityForResult(intent, 2);
        timerStart = null;
        breakLength = 0l;
        breakStart = null;
        prefs.edit()
                .remove("timer_start_key")
                .remove("break_length_key")
                .remove("break_start_key")
                .apply();

        NotificationHelper.schedulePunchInReminder(this, newBlock.getStart());
        AppHelpers.logEngagement(this, "punch_out");
    }

    /**
     * Turns tracking off when on, resumes it from a pause or ignored location, enables it when
     * off, needing permission or in error, and hands airplane mode and disabled location services
     * to their own resolvers; the status is then resolved again so the toggle shows the outcome.
     */
    @OnClick(R.id.tracking_toggle_card)
    public void toggleAutomation(View view) {
        AppHelpers.logEvent(this, "automation_toggle");
        switch (trackingStatus) {
            case TRACKING_STATUS_CURRENT_LOCATION:
            case TRACKING_STATUS_FETCHING_LOCATION:
                AppUtils.setTrackingEnabled(false);
                TrackingScheduler.instance.scheduleTrackingAlarms(this, false);
                break;
            case TRACKING_STATUS_IGNORED_LOCATION:
            case TRACKING_STATUS_PAUSED_TODAY:
            case TRACKING_STATUS_PAUSED_HOUR:
                AppUtils.resumeTracking(this);
                break;
            case TRACKING_STATUS_OFF:
            case TRACKING_STATUS_PERMISSION_REQ:
            case TRACKING_STATUS_UNEXPECTED_ERROR:
                AppUtils.setTrackingEnabled(true);
                TrackingScheduler.instance.scheduleTrackingAlarms(this, false);
                break;
            case TRACKING_STATUS_PAUSED_AIRPLANE_MODE:
                AppUtils.resolveAirplaneModePause(this);
                break;
            case TRACKING_STATUS_PAUSED_LOCATION_SERVICES_DISABLED:
                AppUtils.resolveLocationServicesPause(this);
                break;
            default:
                break;
        }
        refreshTrackingStatus();
    }

    /**
     * Starting a break stores only its start; ending it adds the elapsed time to breakLength and
     * removes the start, so breakStart and break_start_key are set only during a break.
     */
    @OnClick(R.id.break_btn)
    public void toggleBreak(View view) {
        Date now = new Date();
        if (breakStart == null) {
            breakStart = now;
            prefs.edit().putLong("break_start_key", breakStart.getTime()).apply();
            AppHelpers.logEvent(this, "timer_break");
        } else {
            breakLength += now.getTime() - breakStart.getTime();
            breakStart = null;
            prefs.edit()
                    .putLong("break_length_key", breakLength)
                    .remove("break_start_key")
                    .apply();
        }
        updateTimerUi();
    }

    /**
     * Flips the sign of the stored mode, 1 (money) to -1 (hours) and back, then redraws.
     */
    @OnClick(R.id.card_header)
    public void toggleStatsDisplay(View v) {
        int statsDisplayMode = prefs.getInt("stats_display_mode_key", 1);
        statsDisplayMode *= -1;
        prefs.edit().putInt("stats_display_mode_key", statsDisplayMode).apply();
        updateDisplay();
    }

    @OnClick(R.id.view_earnings_btn)
    public void viewEarnings(View view) {
        showEarnings();
    }
}
