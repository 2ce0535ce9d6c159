/*
 * Runnable that removes the survey's progress dialog and then closes the survey activity.
 */
package app;

import co.privelio.timetracker.SurveyActivity;

public final class SurveyFinishTask implements Runnable {
    public final SurveyActivity survey;

    @Override
    public final void run() {
        // The dialog is dismissed before finish so that it does not outlive the activity's window.
        survey.dismissProgressDialog();
        survey.finish();
    }

    public SurveyFinishTask(SurveyActivity surveyActivity) {
        this.survey = surveyActivity;
    }
}
