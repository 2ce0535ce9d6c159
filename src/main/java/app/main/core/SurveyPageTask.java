package app.main.core;

import co.privelio.timetracker.SurveyActivity;

/**
 * Ends a survey load that never finishes: started on its own thread when a page starts loading, it
 * waits, and if the page is still loading by then it reports the error, which closes the survey.
 */
public class SurveyPageTask implements Runnable {
    public static final long TIMEOUT_MILLIS = 30000L;

    public final SurveyActivity.SurveyWebViewClient client;

    public SurveyPageTask(SurveyActivity.SurveyWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(TIMEOUT_MILLIS);
        } catch (InterruptedException e) {
            return;
        }
        if (client.loading) {
            SurveyActivity.reportError(client.getActivity(), new Exception("Timed out loading the survey"));
        }
    }
}
