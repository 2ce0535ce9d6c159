/*
 * Receives a rating and feedback text from the two-stage rating flow. It logs them through
 * AppHelpers.logFirebaseEvent as a timesheet_feedback event with rating and feedback parameters.
 */
package app;

import android.os.Bundle;

import app.util.AppHelpers;

import co.privelio.timetracker.TimesheetActivity;

import twostagerate.FeedbackWithRatingReceivedListener;

public class FeedbackCallback implements FeedbackWithRatingReceivedListener {
    public final TimesheetActivity activity;

    public FeedbackCallback(TimesheetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFeedbackReceived(float rating, String feedback) {
        Bundle params = new Bundle();
        params.putFloat("rating", rating);
        params.putString("feedback", feedback);
        AppHelpers.logFirebaseEvent(activity, "timesheet_feedback", params);
    }
}
