/*
 * Shows a survey in a web view once the number of stored blocks reaches a threshold set in remote
 * config. getPendingSurveyId picks a survey not yet marked in SurveyPrefs whose threshold the
 * current block count meets; onCreate marks it taken, builds the address from the survey id plus
 * the user id, integer analytics counters and subscription state, and shows a blocking progress
 * dialog while it loads. SurveyWebViewClient hides the dialog when the page finishes, reports load
 * and SSL errors through reportError, and on each page start runs SurveyPageTask on a new thread.
 * Every way of ending without a page goes through SurveyFinishTask.
 */
package co.privelio.timetracker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.SurveyFinishTask;
import app.main.core.SurveyPageTask;
import app.account.AuthManager;
import app.account.BillingManager;
import app.account.BlockRepository;

import androidx.appcompat.app.AppCompatActivity;

import co.privelio.timetracker.model.Block;

import app.util.AppHelpers;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Shows a remote survey in a web view.
 */
public class SurveyActivity extends AppCompatActivity {

    public static final int NO_FLAGS = 0;

    public ProgressDialog progressDialog;

    /**
     * A null activity throws before anything is recorded; runOnUiThread lets callers on any thread
     * use this, and on the UI thread the finish task runs at once.
     */
    public static void reportError(SurveyActivity activity, Exception e) {
        Objects.requireNonNull(activity);
        FirebaseCrashlytics.getInstance().recordException(e);
        activity.runOnUiThread(new SurveyFinishTask(activity));
    }

    @Nullable
    public static String getPendingSurveyId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SurveyPrefs", MODE_PRIVATE);

        ArrayList<Block> blocksList = BlockRepository.getBlocksLiveData().getValue();
        int blockCount = blocksList != null ? blocksList.size() : 0;

        // Remote survey config: survey id mapped to the block count that triggers the survey
        String loadedJsonStringSurveys = FirebaseRemoteConfig.getInstance().getString("available_surveys");

        try {
            // Gson turns JSON numbers in an Object-valued map into Double, which is why the
            // thresholds can be read as Double; any parse failure is recorded by the catch below
            // and treated as no pending survey.
            Map<String, Double> surveyConfig = (Map<String, Double>) new Gson().fromJson(loadedJsonStringSurveys,
                    new TypeToken<HashMap<String, Object>>() {
                    }.getType());

            Set<String> surveyKeys = surveyConfig.keySet();
            // HashMap order is not fixed, so when several surveys qualify, which one is returned
            // is not determined.
            for (String key : surveyKeys) {
                if (sharedPreferences.getBoolean(key, false)) {
                    continue;
                }

                // For example a threshold of 5 with 7 blocks returns that survey; a non-numeric
                // threshold makes the unboxing throw, which the catch below handles.
                if (blockCount >= surveyConfig.get(key)) {
                    return key;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("SurveyActivity", "••• encountered error trying to parse remote surveys");
        }

        // no pending surveys
        return null;
    }

    /**
     * Exceptions, including a dialog that was never created, are recorded instead of crashing the
     * page callback.
     */
    public final void dismissProgressDialog() {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception crash) {
            FirebaseCrashlytics.getInstance().recordException(crash);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_survey);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        AppHelpers.logEventByResource(this, R.string.survey_shown);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Multiple windows must be enabled for new-window requests to reach onCreateWindow;
        // returning false creates no child web view, so a tapped link opens only in an external
        // app.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog,
                                          boolean userGesture, Message resultMsg) {
                WebView.HitTestResult result = view.getHitTestResult();
                String url = result.getExtra();
                // A window opened from script, not from a tapped link, has no address here.
                if (url == null) {
                    return false;
                }
                Context context = view.getContext();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(browserIntent);
                return false;
            }
        });

        progressDialog = new ProgressDialog(this);
        // Not cancelable: it stays until the page finishes or the screen closes.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();

        // The "?" starts the query even without a user id.
        String userIdParam = "?";
        AuthManager authManager = AuthManager.instance;
        if (authManager.getUserId() != null) {
            userIdParam = new StringBuilder().append("?userid=").append(authManager.getUserId()).toString();
        }

        SharedPreferences analyticsPrefs = getSharedPreferences("analytics", MODE_PRIVATE);
        Map<String, ?> analyticsAllCounters = analyticsPrefs.getAll();
        StringBuilder analyticsParams = new StringBuilder();
        // Only Integer values are sent; for counters x=2 and y=5 the result is "x=2&y=5", in map
        // order.
        for (String key : analyticsAllCounters.keySet()) {
            if (analyticsAllCounters.get(key) == null
                    || !analyticsAllCounters.get(key).getClass().equals(Integer.class)) {
                // only integer counters are added
                continue;
            }

            int counter = analyticsPrefs.getInt(key, 0);
            analyticsParams.append(key).append("=").append(counter).append("&");
        }
        if (analyticsParams.length() > 0) {
            analyticsParams.deleteCharAt(analyticsParams.length() - 1); // clear last &
        }
        String analyticsKvString = analyticsParams.toString();

        String hasSubscriptionParam = BillingManager.getInstance(this).hasActiveSubscription()
                ? "&hasSub=true" : "&hasSub=false";


        String surveyId = getPendingSurveyId(this);
        // None is pending, for example when the screen is recreated after the survey was marked
        // taken.
        if (surveyId == null) {
            new SurveyFinishTask(this).run();
            return;
        }
        // mark the survey as taken

        getSharedPreferences("SurveyPrefs", MODE_PRIVATE)
                .edit().putBoolean(surveyId, true).apply();

        // The survey id is the base address; for example "?userid=U", "&", "x=2" and
        // "&hasSub=true" join into "...?userid=U&x=2&hasSub=true".
        String url = new StringBuilder()
                .append(surveyId).append(userIdParam).append("&").append(analyticsKvString)
                .append(hasSubscriptionParam).toString();
        webView.loadUrl(url);
        webView.setWebViewClient(new SurveyWebViewClient());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Closes the survey directly instead of going back through web history.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class SurveyWebViewClient extends WebViewClient {

        /**
         * Cleared on finish or error; the SurveyPageTask started in onPageStarted receives this
         * client and can read it.
         */
        public boolean loading = true;

        /** The survey this client loads, for SurveyPageTask to close on a load that never ends. */
        public SurveyActivity getActivity() {
            return SurveyActivity.this;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A new thread starts for every page start, including each redirect.
            new Thread(new SurveyPageTask(this)).start();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;

            dismissProgressDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loading = false;

            Exception error = new Exception(String.format(Locale.getDefault(), "Error code %d loading %s: %s", errorCode, failingUrl, description));
            reportError(SurveyActivity.this, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handling cancels the request before the error is reported and the survey
            // closed.
            super.onReceivedSslError(view, handler, error);
            Exception ex = new Exception(String.format(Locale.getDefault(), "Error ssl error %d: %s", error.getPrimaryError(), error.toString()));
            reportError(SurveyActivity.this, ex);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            loading = false;

            // Should only be called in APIs 23+, but just in case...
            int codeInt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? error.getErrorCode() : -1;
            Exception ex = new Exception(String.format(Locale.getDefault(), "Error code %d loading", codeInt));
            reportError(SurveyActivity.this, ex);
        }
    }
}
