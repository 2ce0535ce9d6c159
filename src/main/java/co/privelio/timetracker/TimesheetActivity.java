/*
 * Shows a project's timesheets, or all records, in a tabbed three-page ViewPager, and exports the
 * current page to a CSV file. onCreate picks a layout from reportingMode, reads the project key,
 * builds the pager adapter and observes BlockRepository's live data. On each resume,
 * calculateEarnings reuses or starts the shared TimesheetCache aggregation, then refreshes all
 * three pages. Picking a row opens TimesActivity with that row's block ids. The report button
 * writes the file on a background executor, offers share or open, and can ask for a rating.
 */
package co.privelio.timetracker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import app.BaseActivity;
import app.CsvOpenDialogListener;
import app.CsvShareDialogListener;
import app.FeedbackCallback;
import app.TimesheetObserver;
import app.TimesheetSettingsClickListener;
import app.account.BlockAggregationTask;
import app.account.BlockRepository;
import app.account.StatsCache;
import app.account.TimesheetCache;
import app.account.TimesheetCacheClearer;
import app.data.format.CommandRunner;
import app.data.format.DataStore;
import app.data.format.BatchCommitCallback;
import app.data.format.BatchCommitCallback.DocType;
import app.data.format.ToastWrapper;
import app.data.tracking.AppUtils;
import app.stats.DayBucket;
import app.timesheet.ui.BlockSource;
import app.timesheet.ui.TimesheetPageFragment;
import app.timesheet.ui.TimesheetPagerAdapter;
import app.util.AppHelpers;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.privelio.timetracker.model.Block;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import twostagerate.TwoStageRate;

import java.io.File;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimesheetActivity extends BaseActivity implements TimesheetPageFragment.TimesheetActionListener {
    public static final int DEFAULT_VALUE = 0;

    @BindView(R.id.timesheet_pager) public ViewPager timesheetPager;

    public String projectKey;

    /**
     * From the "request-code" extra, and 0 when it is absent. The value 4 selects the drawer
     * layout, sends the period summary extras to TimesActivity, turns on the overtime flag of the
     * export and drops the error for a missing id-key.
     */
    public int reportingMode = 0;

    public TimesheetPagerAdapter pagerAdapter;

    /**
     * The dialog of the running export, dismissed by the export task when it succeeds.
     */
    public ProgressDialog exportProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // reportingMode is read before any layout work, because it decides which setup path and
        // layout follow.
        Bundle launchExtras = getIntent().getExtras();
        if (launchExtras != null) {
            reportingMode = launchExtras.getInt("request-code", 0);
        }
        if (reportingMode != 4) {
            // Modes other than 4 go through BaseActivity's createActivity; mode 4 calls the plain
            // super.onCreate.
            createActivity(savedInstanceState, false);
        } else {
            super.onCreate(savedInstanceState);
        }
        if (reportingMode == 4) {
            setContentView(R.layout.activity_timesheet_drawer);
            navMenuItemId = R.id.nav_entries;
            setupNavigation();
        } else {
            setContentView(R.layout.activity_timesheet);
            setupNavigation();

            // show back arrow
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }

        // bind must come after setContentView, because the pager and report button are found in
        // the inflated layout.
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        if (AppHelpers.checkNotNullWithDialog(extras, "TimesheetActivity", "TimesheetActivity needs extra data bundle", this,
                R.string.timesheets_fail_title, R.string.timesheet_fail_body)) return;

        String key = extras.getString("project-key");
        // A null or empty key shows the error dialog and ends onCreate before the pager is set up.
        // pagerAdapter then stays null, which onResume checks.
        boolean missingKey = key == null || key.isEmpty();

        AppHelpers.showErrorDialogIf(missingKey, "TimesheetActivity",
                "TimesheetActivity needs extra data to include 'project-key'", this,
                R.string.timesheets_fail_title, R.string.timesheet_fail_body);
        projectKey = missingKey ? null : key;
        if (projectKey == null) return;

        if (projectKey.equals("*-all-records")) {
            setTitle(getString(R.string.saved_times));
        } else {
            setTitle(projectKey);
        }

        pagerAdapter = new TimesheetPagerAdapter(getSupportFragmentManager(), projectKey);
        timesheetPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(timesheetPager);
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                timesheetPager.setCurrentItem(tab.getPosition());
            }
            @Override public void onTabReselected(TabLayout.Tab tab) {}
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
        };
        // register the tab listener only once
        tabLayout.addOnTabSelectedListener(tabListener);

        // The observer is tied to this activity's lifecycle, so it stops receiving block changes
        // once the activity is destroyed.
        BlockRepository.getBlocksLiveData().observe(this, new TimesheetObserver(this));

        AppHelpers.logEngagement(this, "reports_view");
    }

    public final void calculateEarnings() {
        AppHelpers.showProgress(this, getString(R.string.calculatingEarnings), getString(R.string.please_wait));

        // reuse the cached aggregation, starting one when there is none yet
        Task task = TimesheetCache.pendingTask;
        // When a pending task exists, a new listener joins that same task, and the buckets it
        // fills are not reset.
        if (task == null) {
            // Bucket lists go in the order pay period, week, day: the pages' mode keys 0, 1 and 2.
            TimesheetCache.periodBuckets = new ArrayList<>(3);
            SparseArray<DayBucket> payPeriodBuckets = new SparseArray<>();
            SparseArray<DayBucket> weekBuckets = new SparseArray<>();
            SparseArray<DayBucket> dayBuckets = new SparseArray<>();
            TimesheetCache.periodBuckets.add(payPeriodBuckets);
            TimesheetCache.periodBuckets.add(weekBuckets);
            TimesheetCache.periodBuckets.add(dayBuckets);
            ArrayList<Block> blocks = BlockRepository.getBlocksLiveData().getValue();
            // With no cached blocks, an already-finished task is used, so the listeners below run
            // at once and the pages refresh with empty buckets.
            if (blocks != null && blocks.size() != 0) {
                task = AppUtils.call(TimesheetCache.saveExecutor,
                        new BlockAggregationTask(projectKey, blocks, payPeriodBuckets, weekBuckets, dayBuckets))
                        .continueWith(new TimesheetCacheClearer());
                TimesheetCache.pendingTask = task;
            } else {
                task = AppUtils.forResult(null);
            }
        }

        // The complete listener runs on failure too, so a failed aggregation refreshes the pages,
        // and then the failure listener dismisses again, reports and shows a toast. Both run on
        // the main thread.
        task.addOnCompleteListener(new OnCompleteListener<Void>(){
            @Override public void onComplete(@NonNull Task<Void> result) {
                // Assumes the pager adapter holds at least three fragments, each a BlockSource.
                for (int page = 0; page < 3; page++) {
                    BlockSource fragment = (BlockSource) pagerAdapter.fragments[page];
                    fragment.refresh();
                }
                AppHelpers.dismissProgress();
            }})
        .addOnFailureListener(new OnFailureListener(){
            @Override public void onFailure(@NonNull Exception e) {
                AppHelpers.dismissProgress();
                FirebaseCrashlytics.getInstance().recordException(e);
                ToastWrapper.makeText(TimesheetActivity.this, R.string.failed_earnings, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override public void onBlockSelected(DayBucket selected) {
        if (selected == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Attempted to process null timesheet row"));
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, TimesActivity.class);
        Bundle data = new Bundle();

        ArrayList<String> ids = new ArrayList<>();
        // Ids keep the row's block order; TimesActivity lists them in cache order.
        for (Block block : selected.blocks) ids.add(block.getId());

        data.putStringArrayList("block-list-key", ids);
        data.putString("title-key", selected.title);
        data.putString("project-key", projectKey);
        // in drawer mode the times screen also shows the period summary
        if (reportingMode == 4) {
            // The current pager index goes as the period type and the row's intervalKey as the id
            // that TimesActivity looks up in StatsCache.
            data.putInt("period_type", timesheetPager.getCurrentItem());
            data.putInt("period_id", selected.intervalKey);
            data.putBoolean("show-overtime-key", true);
        }

        intent.putExtras(data);

        startActivity(intent);
    }

    @OnClick(R.id.report_button) public void generateReport(View view) {
        Bundle extras = getIntent().getExtras();
        boolean missingExtras = AppHelpers.checkNotNullWithDialog(extras, "TimesheetActivity",
                "TimesheetActivity needs extra data bundle", this,
                R.string.timesheets_fail_title, R.string.timesheet_fail_body);

        String id = null;
        // The id only labels the logged event. A missing id shows an error outside mode 4, but the
        // export goes on either way with a null id.
        if (!missingExtras) {
            String idValue = extras.getString("id-key");
            boolean missingId = idValue == null || idValue.isEmpty();
            AppHelpers.showErrorDialogIf(missingId && reportingMode != 4, "TimesheetActivity",
                    "TimesheetActivity needs extra data to include 'id-key'", this,
                    R.string.timesheets_fail_title, R.string.timesheet_fail_body
            );
            if (!missingId) {
                id = idValue;
            }
        }

        AppHelpers.logMilestoneEvent(this, "timesheet_generate", AppHelpers.createItemBundle(id));

        int currentPage = timesheetPager.getCurrentItem();
        TimesheetPagerAdapter adapter = (TimesheetPagerAdapter) timesheetPager.getAdapter();
        if (adapter == null) {
            // should never happen!
            FirebaseCrashlytics.getInstance().recordException(new Exception("attempted to generate report with null pagerAdapter"));
            return;
        }

        // Page 0 exports as day, page 1 as week, and any other page as pay period.
        DocType type = currentPage == 0 ? DocType.DOC_TYPE_DAY :
                currentPage == 1 ? DocType.DOC_TYPE_WEEK : DocType.DOC_TYPE_PAY_PERIOD;

        ArrayList<DayBucket> blocks = ((BlockSource) adapter.fragments[currentPage]).getBlocks();
        boolean isOTOn = reportingMode == 4;

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(new Date().getTime());
        int month = now.get(Calendar.MONTH);
        String monthName = new DateFormatSymbols().getShortMonths()[month];
        int day = now.get(Calendar.DAY_OF_MONTH);
        CommandRunner support = new CommandRunner();
        // The name uses the locale's short month name and the day of month, so a month index of 2
        // and day 5 give Timesheet_<short name of the third month>_5.csv in the cache directory. A
        // second export on the same day replaces the earlier file.
        String path = String.format("%s/Timesheet_%s_%d.csv", getCacheDir().getAbsolutePath(), monthName,
                day);
        File file = new File(path);

        // the file path of the finished timesheet, or the failure
        Task future = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            if (!file.createNewFile()) {
                // A false return from createNewFile becomes a failed task, so the same
                // continuation shows the error.
                future = AppUtils.forException(new Exception("failed to make timesheet file"));
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            future = AppUtils.forException(e);
        }
        // The progress dialog and the export start only when the file was created; otherwise
        // future already holds the failure.
        if (future == null) {
            ProgressDialog progress = ProgressDialog.show(this, getString(R.string.app_name),
                    getString(R.string.please_wait), true);
            exportProgress = progress;
            future = AppUtils.call(BatchCommitCallback.executor,
                    new DataStore(support, file, this, blocks, type, isOTOn, progress));
        }

        future.continueWith(new Continuation() {
            // Without an executor, this continuation runs on the main thread, so it can show
            // dialogs directly.
            @Override public Object then(@NonNull Task task) {
                boolean didFail = !task.isSuccessful();
                // the export task dismisses its progress dialog only when it succeeds
                if (didFail && exportProgress != null) exportProgress.dismiss();
                AppHelpers.showErrorDialogIf(didFail, "TimesheetActivity", "failed to generate timesheet file", TimesheetActivity.this,
                        R.string.timesheet, R.string.failed_timesheet
                );
                if (didFail) return null;

                String result = (String) task.getResult();
                if (AppHelpers.checkNotNullWithDialog(result, "TimesheetActivity", "generated timesheet path is null", TimesheetActivity.this,
                        R.string.timesheet, R.string.failed_timesheet
                )) return null;

                TimesheetActivity activity = TimesheetActivity.this;
                // The authority string must match the FileProvider declared in the app manifest,
                // or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(activity, "co.privelio.timetracker", new File(result));

                // offer to share or open the generated file
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                alertBuilder.setTitle(R.string.alert_title_report_generated);
                alertBuilder.setMessage(R.string.alert_body_report_generated);
                alertBuilder.setPositiveButton(R.string.share_button, new CsvShareDialogListener(activity, uri));
                alertBuilder.setNegativeButton(R.string.open_button, new CsvOpenDialogListener(activity, uri));
                Dialog dialog = alertBuilder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                // feedback messages
                SharedPreferences prefs = activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
                boolean showedFeedback = prefs.getBoolean("timesheet_feedback_shown", false);
                // Only successful exports reach this count, because failures return earlier.
                int exportCount = prefs.getInt("export_count", 0);

                // ask for feedback once, after at least two earlier exports
                if (exportCount > 1 && !showedFeedback) {
                    prefs.edit().putInt("export_count", (exportCount + 1))
                            .putBoolean("timesheet_feedback_shown", true).apply();

                    TwoStageRate builder = TwoStageRate.with(activity);
                    builder.resetOnDismiss(false);
                    // thresholdRating is set on the class-level settings, so it applies to every
                    // TwoStageRate use, not just this builder.
                    TwoStageRate.settings.thresholdRating = 4.0F;
                    builder.feedbackWithRatingReceivedListener = new FeedbackCallback(activity);
                    builder.resetOnDismiss(false);
                    // customize appearance
                    builder.setRatePromptTitle(activity.getString(R.string.timesheet_feedback_prompt));
                    builder.feedbackDialog.title = activity.getString(R.string.timesheet_feedback_title);
                    builder.feedbackDialog.description = activity.getString(R.string.timesheet_feedback_body);
                    builder.confirmRateDialog.description = activity.getString(R.string.timesheet_review_body);
                    builder.showRatePromptDialog();
                } else {
                    prefs.edit().putInt("export_count", (exportCount + 1)).apply();
                }

                return null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.timesheet_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case R.id.add_time:
                // The all-records key is replaced by an empty project, as in TimesActivity.
                String notNullKey = "*-all-records".equals(projectKey) ? "" : projectKey;
                startActivityForResult(BlockDetailsActivity.intentForManualBlock(this, notNullKey), 1);
                break;
            case R.id.settings:
                Intent intent = new Intent();
                intent.setClass(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.feedback_help:
                getString(R.string.timesheet);
                AppHelpers.sendFeedbackEmail(this);
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Every branch, handled ones included, ends in the superclass call whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume once setup has made the pager adapter; a cached aggregation is
        // reused when one is present.
        if (pagerAdapter != null) {
            // pagerAdapter is null when onCreate stopped early, so no aggregation starts and no
            // page is touched.
            calculateEarnings();
        }

        boolean overtimeIsOn = StatsCache.instance.isOvertimeOn();
        boolean allRecords = "*-all-records".equals(projectKey);
        SharedPreferences prefs = getSharedPreferences("hints-prefs", Context.MODE_PRIVATE);
        boolean showedHint = prefs.getBoolean("timesheet_hint_shown", false);

        // The hint is offered once, and only when overtime is off and all records are shown. The
        // flag is saved before the snackbar appears, so it stays on screen for 10000 ms and is
        // never offered again.
        if (!showedHint) {
            if (!overtimeIsOn && allRecords) {
                prefs.edit().putBoolean("timesheet_hint_shown", true).apply();
                Snackbar snackbar = Snackbar.make(timesheetPager, R.string.setupOvertime,10000);
                snackbar.setAction(R.string.settings, new TimesheetSettingsClickListener(this));
                snackbar.show();
            }
        }
    }
}
