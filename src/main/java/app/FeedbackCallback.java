package app;

import android.os.Bundle;

import co.privelio.timetracker.TimesheetActivity;

public class FeedbackCallback implements f.d.a.a.b_2 {
    public final TimesheetActivity activity;

    public FeedbackCallback(TimesheetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(float rating, String feedback) {
        TimesheetActivity timesheetActivity = this.activity;
        Bundle params = new Bundle();
        params.putFloat("rating", rating);
        params.putString("feedback", feedback);
        c.t.a_2.w(timesheetActivity, "timesheet_feedback", params);
    }
}
