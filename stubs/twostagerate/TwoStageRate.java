/*
 * Stand-in for the TwoStageRate rating library, which no registry serves. It offers only what the
 * app uses:
 *  - a two-stage prompt: a rating prompt with stars; a rating at or above the threshold opens the
 *    confirm-rate dialog, whose positive button opens the app's store page; a lower one opens the
 *    feedback dialog, whose text goes with the rating to the FeedbackWithRatingReceivedListener;
 *  - the counters and flags it keeps in the "TwoStageRate" preferences (events, launches, install
 *    date, stop-tracking, the reset-on-declining flags) and the static Settings.
 * Rating or sending feedback stops the tracking, so the prompt is not due again. Declining a
 * dialog (or dismissing the rating prompt) resets the counters when the matching reset flag is
 * set, so the prompt becomes due again later, and stops the tracking otherwise.
 */
package twostagerate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;


public class TwoStageRate {

    static final String EVENT_COUNT = "TWOSTAGEEVENTCOUNT";
    static final String LAUNCH_COUNT = "TWOSTAGELAUNCHCOUNT";
    static final String INSTALL_DATE = "TWOSTAGEINSTALLDATE";
    static final String STOP_TRACK = "TWOSTAGESTOPTRACK";
    static final String TOTAL_EVENT_COUNT = "TwoStageRateTotalEventCount";
    static final String RESET_ON_FEEDBACK_DECLINED = "TwoStageRateShouldResetOnDecliningForFeedBack";
    static final String RESET_ON_RATING_DECLINED = "TwoStageRateShouldResetOnDecliningToRate";
    static final String RESET_ON_DISMISS = "TwoStageRateShouldResetOnDismiss";

    /** Shared by every instance, like the library's static settings. */
    public static final Settings settings = new Settings();

    /** The context the dialogs are shown in: pass an activity. */
    public final Context context;
    public final FeedbackDialog feedbackDialog = new FeedbackDialog();
    public final ConfirmRateDialog confirmRateDialog = new ConfirmRateDialog();
    public FeedbackWithRatingReceivedListener feedbackWithRatingReceivedListener;

    private TwoStageRate(Context context) {
        this.context = context;
    }

    /** A rater for this context; a stored events total is loaded into the settings. */
    public static TwoStageRate with(Context context) {
        TwoStageRate rate = new TwoStageRate(context);
        if (Utils.prefs(context).contains(TOTAL_EVENT_COUNT)) {
            settings.eventsTimes = Utils.getIntSystemValue(TOTAL_EVENT_COUNT, context);
        }
        return rate;
    }

    /** Whether dismissing the rating prompt resets the counters (otherwise it stops the tracking). */
    public TwoStageRate resetOnDismiss(boolean reset) {
        Utils.setBooleanSystemValue(RESET_ON_DISMISS, reset, context);
        return this;
    }

    /** The rating prompt's title, shared by every instance. */
    public TwoStageRate setRatePromptTitle(String title) {
        RatePromptDialog.title = title;
        return this;
    }

    /** Shows the rating prompt now, whatever the conditions. */
    public void showRatePromptDialog() {
        RatePromptDialog.show(this);
    }

    // The second stage, after a rating in the prompt.
    void onRated(float rating) {
        if (rating >= settings.thresholdRating) {
            confirmRateDialog.show(this);
        } else {
            feedbackDialog.show(this, rating);
        }
    }

    void onFeedbackSent(float rating, String feedback) {
        stopTracking();
        if (feedbackWithRatingReceivedListener != null) {
            feedbackWithRatingReceivedListener.onFeedbackReceived(rating, feedback);
        }
    }

    void openStorePage() {
        stopTracking();
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** Declined (or dismissed): reset the counters when the flag under resetKey is set, else stop. */
    void onDeclined(String resetKey) {
        if (Utils.prefs(context).getBoolean(resetKey, false)) {
            Utils.setIntSystemValue(EVENT_COUNT, 0, context);
            Utils.setIntSystemValue(LAUNCH_COUNT, 0, context);
            Utils.setLongSystemValue(INSTALL_DATE, System.currentTimeMillis(), context);
        } else {
            stopTracking();
        }
    }

    void stopTracking() {
        Utils.setBooleanSystemValue(STOP_TRACK, true, context);
    }
}
