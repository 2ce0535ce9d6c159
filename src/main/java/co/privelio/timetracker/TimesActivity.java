/*
 * Lists the time blocks whose ids arrive in the launch intent, taken from BlockRepository's cached
 * blocks, and can show an overtime and earnings summary for one week or pay period from
 * StatsCache. onCreate binds the views, sets up an empty adapter and reads the extras into fields.
 * onResume calls refreshBlocks, which filters the cache by blockIds and fills or hides the
 * summary. onActivityResult adds or removes ids in blockIds after the entry screen returns, and
 * the next refresh shows the change.
 */
package co.privelio.timetracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.BlockSelectListener;
import app.UndoDeleteListener;
import app.account.BlockRepository;
import app.account.StatsCache;
import app.data.format.MoneyFormat;
import app.timesheet.ui.TimesheetDailyAdapter;
import app.util.AppHelpers;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.privelio.timetracker.model.Block;

import com.google.android.material.snackbar.Snackbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 * Shows all matching time blocks, allows deleting, adding, and editing.
 */
public class TimesActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Bound by ButterKnife in onCreate; its adapter is set there, and refreshBlocks replaces the
     * adapter's rows.
     */
    @BindView(R.id.card_recycler) public RecyclerView theRecyclerView;

    /**
     * Created in onCreate with an empty list. refreshBlocks swaps in a new blocks list and
     * notifies it. Its showProject flag is turned on for the all-records key.
     */
    public TimesheetDailyAdapter adapter;

    /**
     * Ids of the blocks this screen lists, from the "block-list-key" extra. refreshBlocks keeps
     * only the cached blocks whose id is here; onActivityResult adds and removes ids, which
     * changes the list on the next refresh.
     */
    public ArrayList<String> blockIds;

    @BindView(R.id.summarySection) public LinearLayout summarySection;

    // overtime summary fields
    @BindView(R.id.dailyOTSummary) public TextView dailyOTLabel;
    @BindView(R.id.weeklyOTSummary) public TextView weeklyOTLabel;
    @BindView(R.id.ot_pay_value) public TextView otValueLabel;
    @BindView(R.id.total_time) public TextView totalTimeLabel;
    @BindView(R.id.net_earning) public TextView netEarningsLabel;
    @BindView(R.id.tax_value) public TextView taxLabel;
    @BindView(R.id.reimbursement_value) public TextView reimbursementLabel;
    @BindView(R.id.other_income_value) public TextView otherIncomeLabel;

    /**
     * The summary section appears only when this is true and periodType is zero or more; both come
     * from the launch extras.
     */
    public boolean showOvertime = false;
    /**
     * From "period_type", and -1 when that extra is absent, which hides the summary. refreshBlocks
     * reads week totals for 1 and pay-period totals for 2; any other non-negative value is
     * reported and hides the summary.
     */
    public int periodType;
    /**
     * Key looked up in the chosen StatsCache map; getInt gives 0 when the extra is absent.
     */
    public int periodId;

    /**
     * Project passed to the manual-entry screen when adding a time. It is empty for the
     * all-records key and when the extra is absent.
     */
    public String projectKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_times);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.recent_times);
        setSupportActionBar(toolbar);

        AppHelpers.logEventByResource(this, R.string.times_activity_shown);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // bind must come after setContentView, because the bound views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        theRecyclerView.setLayoutManager(manager);

        // Starts with no rows; they arrive in onResume, which runs after onCreate.
        adapter = new TimesheetDailyAdapter(this, new ArrayList<>(), new BlockSelectListener(this));

        theRecyclerView.setAdapter(adapter);

        Bundle extras = getIntent().getExtras();
        // When this check reports the bundle missing by returning true, onCreate stops before any
        // extra is read and the fields keep their defaults.
        if (AppHelpers.checkNotNullWithDialog(extras, "TimesActivity", "failed to get intent.extras bundle in times list",
                this, R.string.saved_times, R.string.saved_times_error)) return;

        String titleText = extras.getString("title-key", getString(R.string.recent_times));
        projectKey = extras.getString("project-key", "");
        if ("*-all-records".equals(projectKey)) {
            // all records: no fixed project, so the list shows each entry's project
            projectKey = "";
            adapter.showProject = true;
        }
        showOvertime = extras.getBoolean("show-overtime-key", false);
        periodId = extras.getInt("period_id");
        periodType = extras.getInt("period_type", -1);

        if (ab != null) {
            ab.setTitle(titleText);
        } else {
            setTitle(titleText);
        }

        // onActivityResult adds ids to and removes ids from this same list object.
        blockIds = extras.getStringArrayList("block-list-key");
        if (AppHelpers.checkNotNullWithDialog(blockIds, "TimesActivity", "failed to get block-list-key from intent.extras bundle in times list",
                this, R.string.saved_times, R.string.saved_times_error)) return;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.times_menu, menu);
        return true;
    }

    @Override public void onResume() {
        super.onResume();
        // When a launched screen returns, onActivityResult runs before onResume, so this refresh
        // already sees the ids it added or removed.
        refreshBlocks();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1 and 2 share this handling. Result 1 shows the saved message and result 2
        // the deleted message with undo; other codes are ignored.
        switch (requestCode) {
            case 1:
            case 2:
                switch (resultCode) {
                    case 1:
                        View baseView = findViewById(R.id.card_recycler);

                        Snackbar snackbar = Snackbar.make(baseView, R.string.time_saved, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        // request 1 adds a new entry, so its id joins the list
                        if (requestCode == 1) {
                            Bundle newIntentData = data.getExtras();
                            // Each check that finds a value missing breaks out of the inner
                            // switch, so no id is added.
                            if (AppHelpers.checkNotNull(newIntentData, "TimesActivity", "on new did not have intent data")) break;

                            Bundle block = newIntentData.getBundle("block");
                            if (AppHelpers.checkNotNull(block, "TimesActivity", "on new did not contain block data")) break;

                            String id = block.getString("id-key", null);
                            if (AppHelpers.checkNotNull(id, "TimesActivity", "on new did not contain block data")) break;

                            blockIds.add(id);
                        }
                        break;
                    case 2:
                        Bundle extras = data.getExtras();
                        if (AppHelpers.checkNotNull(extras, "TimesActivity", "on delete did not have intent data")) break;
                        Bundle blockBundle = extras.getBundle("block");
                        if (AppHelpers.checkNotNull(blockBundle, "TimesActivity", "on delete did not contain block data")) break;

                        // The block is rebuilt from the returned bundle so the undo listener gets
                        // the whole block, not just its id.
                        Block toDelete = Block.blockFromBundle(blockBundle);
                        // remove(Object) drops the first matching id and leaves the list unchanged
                        // when the id is absent.
                        blockIds.remove(toDelete.getId());

                        Snackbar deleteBar = Snackbar.make(findViewById(R.id.card_recycler), R.string.task_deleted,
                                Snackbar.LENGTH_LONG);
                        deleteBar.setAction(R.string.undo, new UndoDeleteListener(this, toDelete));
                        deleteBar.show();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
         switch (id) {
            case R.id.add_time:
                // Request code 1 makes onActivityResult add the new block's id to blockIds.
                startActivityForResult(BlockDetailsActivity.intentForManualBlock(this, projectKey), 1);
                return true;
            case R.id.feedback_help:
                AppHelpers.sendFeedbackEmail(this);
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the list from BlockRepository.blocks in cache order, not blockIds order. Ids with
     * no cached block are reported and left out. Then fills or hides the period summary.
     */
    public final void refreshBlocks() {
        ArrayList<String> ids = blockIds;
        ArrayList<Block> blocks = new ArrayList<>();
        // Example: ids [a, b, c] with only a and c cached gives rows [a, c], and since 3 > 2 the
        // gap is reported below.
        for (Block block : BlockRepository.blocks) {
            if (ids.contains(block.getId())) {
                blocks.add(block);
            }
        }
        // Duplicate ids count twice in this size check, so ids [a, a] with a cached gives 2 > 1
        // and is reported as well.
        if (ids.size() > blocks.size()) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Attempted to fetch block object for ids that we did not have"));
            Log.e("BlockUtil", "Attempted to fetch block object for ids that we did not have");
        }
        adapter.blocks = blocks;
        // tell the adapter's observers that the data changed
        adapter.notifyDataSetChanged();

        if (showOvertime && periodType >= 0) {
            summarySection.setVisibility(View.VISIBLE);

            StatsCache.PeriodTotals totals;
            // Totals are recomputed from the current live-data blocks on every refresh, before the
            // week or period map is read.
            StatsCache.instance.computeTotals(BlockRepository.getBlocksLiveData().getValue());
            if (periodType == 1) {
                totals = StatsCache.instance.weekStats.get(periodId);
            } else if (periodType == 2) {
                totals = StatsCache.instance.periodStats.get(periodId);
            } else {
                FirebaseCrashlytics.getInstance().recordException(new Exception("received unknown period type number when trying to fetch earnings"));
                summarySection.setVisibility(View.GONE);
                return;
            }
            // weird unknown error safety hatch
            if (totals == null)  {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Couldn't fetch period meta for times;"));
                summarySection.setVisibility(View.GONE);
                return;
            }
            dailyOTLabel.setText(MoneyFormat.formatDuration(this, totals.dailyOvertime));
            weeklyOTLabel.setText(MoneyFormat.formatDuration(this, totals.weeklyOvertime));
            otValueLabel.setText(MoneyFormat.formatMoney(totals.overtimePay));

            totalTimeLabel.setText(MoneyFormat.formatDuration(this, totals.hours));
            netEarningsLabel.setText(MoneyFormat.formatMoney(totals.earningsIncOvertime));
            taxLabel.setText(MoneyFormat.formatMoney(totals.tax));
            reimbursementLabel.setText(MoneyFormat.formatMoney(totals.reimbursement));
            otherIncomeLabel.setText(MoneyFormat.formatMoney(totals.otherIncome));
        } else {
            summarySection.setVisibility(View.GONE);
        }
    }
}
