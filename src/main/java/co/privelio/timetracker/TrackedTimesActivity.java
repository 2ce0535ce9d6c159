/*
 * Shows the user's tracked time: a header for the current tracking status with a live elapsed-time
 * label, above a swipeable list of recorded blocks. onResume drives each refresh.
 * loadTrackingStatus seeds the status from the saved value and then resolves it on a background
 * executor. loadBlocks waits for the log parse task, then loads the latest block and the
 * unmarked-location list in parallel. The shared fields trackingStatus, currentBlock and blocks
 * are drawn by updateCurrentLocationViews and refreshEmptyState. A Timer started in loadBlocks and
 * cancelled in onPause ticks the elapsed label, while the status and split buttons act on the
 * status shown.
 */
package co.privelio.timetracker;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.AppHelpers;

import co.privelio.timetracker.model.Block;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.BlockClassifyListener;
import app.StartTrackingListener;
import app.DismissDialogListener;
import app.TrackedTimesHolder;
import app.TrackedTimesRefresher;
import app.TrackedTimesUpdateTask;

import app.account.BackgroundExecutors;
import app.timesheet.ui.BlockCardAdapter;
import app.timesheet.ui.BlockSwipeCallback;

import app.data.format.PayPeriods;
import app.data.format.Prefs;

import app.data.tracking.AppUtils;
import app.data.tracking.LogActivityParser;
import app.data.tracking.ErrorReportingListener;
import app.data.tracking.UnknownBlockCreator;
import app.data.tracking.TrackingScheduler;
import app.data.tracking.TrackingStatus;

import app.data.tracking.remote.LatestBlockLoader;
import app.data.tracking.remote.LatestLocationMarker;
import app.data.tracking.remote.LocalLocation;
import app.data.tracking.remote.LocationIdsMapper;
import app.data.tracking.remote.LocationInsertTask;
import app.data.tracking.remote.LocationRepository;
import app.data.tracking.remote.ResolveTrackingStatusTask;
import app.data.tracking.remote.UnmarkedLocationsQuery;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class TrackedTimesActivity extends AppCompatActivity {

    public static final int ZERO = 0;

    /**
     * Holds the single elapsed-time ticker. It is null whenever no ticker is scheduled, and
     * loadBlocks tests for null before creating one. onPause resets it because a cancelled Timer
     * cannot be scheduled again.
     */
    public Timer timer = null;
    /**
     * Holds the latest block from LatestBlockLoader, whose start time the elapsed label measures
     * from. While it is null, a CURRENT_LOCATION status is drawn as fetching.
     */
    public Block currentBlock = null;

    @BindView(R.id.cardRecycler)
    public RecyclerView cardRecycler;
    @BindView(R.id.splitBlockButton)
    public LinearLayout splitBlockButton;
    @BindView(R.id.progressBar)
    public ProgressBar progressBar;
    @BindView(R.id.helpText)
    public TextView helpText;

    @BindView(R.id.currentLocationIcon)
    public AppCompatImageView currentLocationIcon;
    @BindView(R.id.currentLocationTitle)
    public TextView currentLocationTitle;
    @BindView(R.id.currentLocationSubtitle)
    public TextView currentLocationSubtitle;
    @BindView(R.id.currentLocationTimerLabel)
    public TextView currentLocationTimerLabel;

    @BindView(R.id.classifyDirections)
    public ConstraintLayout classifyDirections;
    /**
     * Null until the list is first seen empty. refreshEmptyState then inflates it from the
     * empty_placeholder ViewStub and reuses it afterwards.
     */
    public View emptyPlaceholder;
    public BlockCardAdapter blockAdapter;
    /**
     * refreshEmptyState reads its size. Each successful list load replaces this field and hands
     * the new list to the adapter.
     */
    public List<Block> blocks = new ArrayList<>();
    /**
     * Null until loadTrackingStatus first seeds it from the last saved status. After that it is
     * set by the background resolve, or by that resolve's failure handler.
     */
    public TrackingStatus trackingStatus = null;

    /**
     * Opened in onCreate. Only the classified_count key is read here, in onResume, to decide
     * whether the help text stays.
     */
    public SharedPreferences prefs;
    /**
     * Posts and cancels the delayed auto-hide of the split button. It is bound to the looper of
     * the thread that constructs the activity.
     */
    public Handler handler = new Handler();

    /* Cause the split button to hide. */
    public Runnable hideSplitButtonRunnable = new Runnable() {
        @Override
        public void run() {
            // The visibility check makes the runnable do nothing when the button is already gone,
            // so running it directly after a split cannot bring the button back.
            if (splitBlockButton.getVisibility() == View.VISIBLE) {
                toggleSplitButton();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracked_times);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        prefs = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);

        setTitle(R.string.title_activity_tracked_times);

        // Binding must come after setContentView because it looks up the annotated views in the
        // inflated layout; until then those fields are null.
        ButterKnife.bind(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        cardRecycler.setLayoutManager(layoutManager);
        // The adapter starts from the current, still empty, blocks list. loadBlocks later supplies
        // loaded lists through setBlocks.
        blockAdapter = new BlockCardAdapter(this, new TrackedTimesHolder(this), blocks);
        cardRecycler.setAdapter(blockAdapter);
        cardRecycler.setRecyclerListener(blockAdapter.recyclerListener);

        // Swipe handling goes through ItemTouchHelper, passing the left and right direction flags
        // and a BlockClassifyListener bound to this activity.
        BlockSwipeCallback swipeCallback = new BlockSwipeCallback(0,
                (ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT),
                new BlockClassifyListener(this));

        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeCallback);
        touchHelper.attachToRecyclerView(cardRecycler);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tracked_times_menu, menu);
        // Returning true is what makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings opens SettingsActivity, debug shares the log file, and any other item falls
        // through to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.settings) {
            Intent newIntent = new Intent();
            newIntent.setClass(this, SettingsActivity.class);
            startActivity(newIntent);
            return true;
        } else if (id == R.id.debug) {
            // An entry tagged TESTGPS is written to the log just before the file is shared.
            AppHelpers.appendLog(this, "TESTGPS", "--Log--File--Share--");
            String filePath = AppHelpers.logFilePath(this);
            File file = new File(filePath);
            // FileProvider turns the app's log file into a content URI. The authority string must
            // match a provider declared for the app, otherwise getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, "co.privelio.timetracker", file);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Location log file");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Without this flag, the app picked in the chooser could not read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type is guessed from a fixed .txt name rather than the real log path, which
            // yields a plain-text type.
            shareIntent.setType(URLConnection.guessContentTypeFromName("LocationLog.txt"));

            startActivity(Intent.createChooser(shareIntent, getString(R.string.choose_how_send_or_share_the_file)));

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops further TrackedTimesUpdateTask runs while the activity is not in front.
        // Nulling the field lets loadBlocks start a fresh Timer after resume.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The status is seeded before refreshEmptyState redraws the header, and that redraw still
        // uses the previous blocks list. loadBlocks then reloads the list and restarts the timer.
        loadTrackingStatus();
        refreshEmptyState();
        AppHelpers.logEvent(this, "tracked_times_shown");
        loadBlocks();

        // The help text hides once the stored count reaches 7; at 6 it still shows. Nothing here
        // makes it visible again.
        if (prefs.getInt("classified_count", 0) > 6) {
            helpText.setVisibility(View.GONE);
        }
    }

    /**
     * Logs an ignore_block event carrying the block id, stores the ignored-by-user mark for that
     * id, and then reloads everything through loadBlocks on the given activity.
     */
    public static void ignoreBlock(TrackedTimesActivity activity, Block block) {
        LocalLocation.MarkType mark = LocalLocation.MarkType.MARK_AS_IGNORED_BY_USER;
        Bundle itemBundle = AppHelpers.createItemBundle(block.getId());
        AppHelpers.logFirebaseEvent(activity, "ignore_block", itemBundle);

        LocationRepository repo = LocationRepository.getInstance(activity.getApplication());
        repo.saveMark(block.getId(), mark);
        activity.loadBlocks();
    }

    public final void loadBlocks() {
        // Only the list query's listeners hide the progress bar; the latest-block load never does.
        progressBar.setVisibility(View.VISIBLE);
        LocationRepository repo = LocationRepository.getInstance(getApplication());
        // The parser singleton receives the application context before its parse task is
        // requested. Both loads below start only after that task completes, whether or not it
        // succeeded.
        LogActivityParser.getInstance().setContext(getApplicationContext());
        LogActivityParser.getInstance().getParseTask().addOnCompleteListener(new OnCompleteListener<Integer>() {
            @Override
            public void onComplete(@NonNull Task<Integer> task) {
                // When isSuccessful() is false the parse failure is only recorded; both loads still run.
                if (task.isSuccessful() == false) {
                    FirebaseCrashlytics.getInstance().recordException(task.getException());
                }

                // Runs on LocationRepository.executor. The listeners below are added without an
                // executor, so Task calls them on the main thread.
                Task<Block> blockTask = AppUtils.call(LocationRepository.executor,
                        new LatestBlockLoader(repo));

                blockTask.addOnSuccessListener(new OnSuccessListener<Block>() {

                    @Override
                    public void onSuccess(Block foundBlock) {
                        // A null block while tracking is enabled counts as not ready yet: nothing
                        // is drawn, and a TrackedTimesRefresher is posted after 500 ms. With
                        // tracking disabled, the null is stored, so a CURRENT_LOCATION status is
                        // drawn as fetching.
                        if (foundBlock == null && AppUtils.isTrackingEnabled(TrackedTimesActivity.this)) {
                            Handler refreshHandler = new Handler();
                            refreshHandler.postDelayed(new TrackedTimesRefresher(TrackedTimesActivity.this), 500);
                        } else {
                            TrackedTimesActivity.this.currentBlock = foundBlock;
                            TrackedTimesActivity.this.updateCurrentLocationViews();

                            // At most one timer, and only while resumed, since onPause cancels it;
                            // it ticks every 500 ms from now, so the seconds display is never more
                            // than half a second behind.
                            if (TrackedTimesActivity.this.timer == null && TrackedTimesActivity.this
                                    .getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                TrackedTimesActivity.this.timer = new Timer();
                                TrackedTimesActivity.this.timer.schedule(new TrackedTimesUpdateTask(TrackedTimesActivity.this),
                                        0, 500);
                            }
                        }
                    }
                });

                blockTask.addOnFailureListener(new OnFailureListener() {

                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure the exception is reported, and the same 500 ms
                        // TrackedTimesRefresher is posted as for a missing block.
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Handler refreshHandler = new Handler();
                        refreshHandler.postDelayed(new TrackedTimesRefresher(TrackedTimesActivity.this), 500);
                    }
                });

                // Independent of blockTask. Unmarked locations are queried on the repository
                // executor, and LocationIdsMapper continues from that result to build the block
                // list.
                Task<ArrayList<Block>> locationUpdateTask = AppUtils.call(LocationRepository.executor,
                        new UnmarkedLocationsQuery(repo)).continueWith(new LocationIdsMapper(repo));

                locationUpdateTask.addOnSuccessListener(new OnSuccessListener<List<Block>>() {

                    @Override
                    public void onSuccess(List<Block> blocks) {
                        // The shared list is replaced before refreshEmptyState, which reads
                        // blocks.size() to choose between the classify directions and the empty
                        // placeholder.
                        TrackedTimesActivity.this.blocks = blocks;
                        blockAdapter.setBlocks(blocks);
                        blockAdapter.notifyDataSetChanged();
                        refreshEmptyState();
                        progressBar.setVisibility(View.GONE);
                    }
                });

                locationUpdateTask.addOnFailureListener(new OnFailureListener() {

                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure the previous list stays on screen; only the progress bar is
                        // cleared.
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                });
            }
        });
    }

    public final void loadTrackingStatus() {
        // The saved status is read synchronously only while none is known, so the header has
        // something to draw before the background resolve finishes.
        if (trackingStatus == null) {
            TrackingStatus status = AppUtils.getLastTrackingStatus(this);

            // trackingStatus is null inside this branch, so the header is redrawn unless the saved
            // status is null too.
            if (trackingStatus != status) {
                trackingStatus = status;
                updateCurrentLocationViews();
            }
        }

        LocationRepository repo = LocationRepository.getInstance(this);

        // Every call starts a new resolve on BackgroundExecutors.executor, including each call
        // made through updateElapsedTimer.
        final Task<TrackingStatus> statusTask = AppUtils.call(BackgroundExecutors.executor,
                new ResolveTrackingStatusTask(repo, this));

        statusTask.addOnSuccessListener(new OnSuccessListener<TrackingStatus>() {

            @Override
            public void onSuccess(TrackingStatus status) {
                // Redrawing only on change ends the chain: updateCurrentLocationViews can reach
                // updateElapsedTimer, which calls back into loadTrackingStatus. Once the resolved
                // status repeats, nothing is redrawn.
                if (trackingStatus != status) {
                    trackingStatus = status;
                    updateCurrentLocationViews();
                }
            }
        });

        statusTask.addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                // updateCurrentLocationViews has no case for this error status, so its default
                // leaves the header showing what it showed before.
                trackingStatus = TrackingStatus.TRACKING_STATUS_UNEXPECTED_ERROR;
                updateCurrentLocationViews();
            }
        });
    }

    /* Fade splitBlockButton in or out; it only becomes clickable once the fade-in animation completes. */
    public final void toggleSplitButton() {
        splitBlockButton.clearAnimation();

        if (splitBlockButton.getVisibility() == View.GONE) {
            // The button starts transparent and pushed down by its height, or by 128 px when the
            // height is smaller. A GONE view can report height 0 before its first layout, giving a
            // 128 px start offset.
            splitBlockButton.setAlpha(0);
            splitBlockButton.setTranslationY(Math.max(128, splitBlockButton.getHeight()));
            splitBlockButton.setVisibility(View.VISIBLE);
            splitBlockButton.setClickable(false);
            splitBlockButton.animate().alpha(1)
                    .setDuration(300)
                    .translationY(0)
                    .setListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            splitBlockButton.setClickable(true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

            // Any pending hide is removed before a new one is posted, so the button stays up for 4
            // s after the latest show rather than an earlier one.
            handler.removeCallbacks(hideSplitButtonRunnable);
            handler.postDelayed(hideSplitButtonRunnable, 4000L);
        } else {
            // Clicks are disabled at once on hide. The view becomes GONE only when the 300 ms
            // fade-out ends, so it still reports VISIBLE during the fade.
            splitBlockButton.setClickable(false);
            splitBlockButton.animate().alpha(0)
                    .setDuration(300)
                    .translationY(splitBlockButton.getHeight())
                    .setListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            splitBlockButton.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
        }
    }

    public final void updateElapsedTimer() {
        // The resolve started here finishes later, so this tick still uses the previous
        // trackingStatus.
        loadTrackingStatus();

        if ((trackingStatus == TrackingStatus.TRACKING_STATUS_CURRENT_LOCATION) &&
                currentBlock != null) {
            // Elapsed time runs from the block start to now. For example, 3,725,000 ms gives 1
            // hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds, shown as 01:02:05. Hours are
            // not wrapped, so 25 hours shows as 25:00:00.
            Long elapsed = (new Date().getTime()) - currentBlock.getStart().getTime();
            String elapsedText = String.format(Locale.getDefault(),
                    "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(elapsed),
                    TimeUnit.MILLISECONDS.toMinutes(elapsed)
                            % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(elapsed)
                            % TimeUnit.MINUTES.toSeconds(1));
            currentLocationTimerLabel.setText(elapsedText);
        }
    }

    public final void updateCurrentLocationViews() {
        // The CURRENT_LOCATION case needs currentBlock for the arrival time, so until a block is
        // loaded that status is drawn as FETCHING_LOCATION.
        TrackingStatus shownStatus = ((trackingStatus == TrackingStatus.TRACKING_STATUS_CURRENT_LOCATION) &&
                currentBlock == null) ?
                TrackingStatus.TRACKING_STATUS_FETCHING_LOCATION : trackingStatus;

        // Each case sets the title and subtitle visibility, the icon, the text and the timer
        // label's visibility. Only the current-location case shows the timer label.
        switch (shownStatus) {
            case TRACKING_STATUS_PAUSED_AIRPLANE_MODE: {
                currentLocationSubtitle.setVisibility(View.VISIBLE);
                currentLocationTitle.setVisibility(View.GONE);

                currentLocationIcon.setImageResource(R.drawable.ic_settings_black_24dp);
                currentLocationSubtitle.setText(R.string.tracking_paused_airplane);
                currentLocationTimerLabel.setVisibility(View.GONE);
                break;
            }
            case TRACKING_STATUS_IGNORED_LOCATION: {
                currentLocationSubtitle.setVisibility(View.VISIBLE);
                currentLocationTitle.setVisibility(View.GONE);

                currentLocationIcon.setImageResource(R.drawable.ic_visibility_off_black_24dp);
                currentLocationSubtitle.setText(R.string.tracking_paused_ignore);
                currentLocationTimerLabel.setVisibility(View.GONE);
                break;
            }
            case TRACKING_STATUS_CURRENT_LOCATION: {
                currentLocationTitle.setVisibility(View.VISIBLE);
                currentLocationSubtitle.setVisibility(View.VISIBLE);

                currentLocationTitle.setText(R.string.current_location);
                // currentBlock cannot be null here because of the substitution above.
                Date start = currentBlock.getStart();
                currentLocationSubtitle.setText(getString(R.string.current_location_arrival,
                        PayPeriods.formatTime(start)));
                currentLocationTimerLabel.setVisibility(View.VISIBLE);

                currentLocationIcon.setImageResource(R.drawable.ic_pin_drop_black_24dp);
                // Fills the elapsed label at once instead of waiting for the next timer tick; this
                // also starts another status resolve.
                updateElapsedTimer();
                break;
            }
            case TRACKING_STATUS_PAUSED_TODAY: {
                currentLocationSubtitle.setVisibility(View.VISIBLE);
                currentLocationTitle.setVisibility(View.GONE);

                currentLocationIcon.setImageResource(R.drawable.ic_settings_black_24dp);
                currentLocationSubtitle.setText(R.string.tracking_paused_day);
                currentLocationTimerLabel.setVisibility(View.GONE);
                break;
            }
            case TRACKING_STATUS_FETCHING_LOCATION: {
                currentLocationSubtitle.setVisibility(View.VISIBLE);
                currentLocationTitle.setVisibility(View.GONE);

                currentLocationIcon.setImageResource(R.drawable.ic_track_changes_black_24dp);
                currentLocationSubtitle.setText(R.string.tracking_fetching_location);
                currentLocationTimerLabel.setVisibility(View.GONE);
                break;
            }
            case TRACKING_STATUS_PAUSED_HOUR: {
                currentLocationSubtitle.setVisibility(View.VISIBLE);
                currentLocationTitle.setVisibility(View.GONE);

                currentLocationIcon.setImageResource(R.drawable.ic_settings_black_24dp);
                currentLocationSubtitle.setText(R.string.tracking_paused_hour);
                currentLocationTimerLabel.setVisibility(View.GONE);
                break;
            }
            // The permission and off states use only the title, with no subtitle. Tapping the
            // status then turns tracking on.
            case TRACKING_STATUS_PERMISSION_REQ: {
                currentLocationSubtitle.setVisibility(View.GONE);
                currentLocationTitle.setVisibility(View.VISIBLE);

                currentLocationIcon.setImageResource(R.drawable.ic_vpn_key_black_24dp);
                currentLocationTitle.setText(R.string.tracking_permission_required);
                currentLocationTimerLabel.setVisibility(View.GONE);
                break;
            }
            case TRACKING_STATUS_PAUSED_LOCATION_SERVICES_DISABLED: {
                currentLocationSubtitle.setVisibility(View.VISIBLE);
                currentLocationTitle.setVisibility(View.GONE);

                currentLocationIcon.setImageResource(R.drawable.ic_settings_black_24dp);
                currentLocationSubtitle.setText(R.string.tracking_paused_location_services_disabled);
                currentLocationTimerLabel.setVisibility(View.GONE);
                break;
            }
            case TRACKING_STATUS_OFF: {
                currentLocationSubtitle.setVisibility(View.GONE);
                currentLocationTitle.setVisibility(View.VISIBLE);

                currentLocationIcon.setImageResource(R.drawable.ic_power_settings_new_black_24dp);
                currentLocationTitle.setText(R.string.tracking_off);
                currentLocationTimerLabel.setVisibility(View.GONE);
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void refreshEmptyState() {
        // With blocks present, an inflated placeholder is hidden and the classify directions are
        // shown. With none, the directions are hidden and the placeholder is shown.
        if (blocks.size() > 0) {
            if (emptyPlaceholder != null) {
                emptyPlaceholder.setVisibility(View.GONE);
            }
            classifyDirections.setVisibility(View.VISIBLE);
        } else {
            classifyDirections.setVisibility(View.GONE);
            if (emptyPlaceholder == null) {
                // A ViewStub can be inflated only once and is replaced in the layout by its
                // content, so the inflated view is kept in emptyPlaceholder and reused on later
                // calls.
                ViewStub placeholder = findViewById(R.id.empty_placeholder);
                emptyPlaceholder = placeholder.inflate();
                emptyPlaceholder.setVisibility(View.VISIBLE);
            } else {
                emptyPlaceholder.setVisibility(View.VISIBLE);
            }
        }

        // The header is redrawn on every call, including the one from onResume before the list has
        // loaded.
        updateCurrentLocationViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2 with result code 3 is handled; every other result stops after the
        // superclass call.
        if (requestCode == 2 && resultCode == 3) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The block comes from a bundle nested under the key block inside the extras. If
                // either level is missing, nothing is inserted.
                bundle = bundle.getBundle("block");

                if (bundle != null) {
                    final Block block = Block.blockFromBundle(bundle);
                    LocationRepository repo = LocationRepository.getInstance(getApplication());

                    LocalLocation localLocation = new LocalLocation();
                    localLocation.hourlyRate = block.getHourly_rate();
                    localLocation.centerLat = block.getLatitude();
                    localLocation.centerLng = block.getLongitude();
                    localLocation.project = block.getProject();
                    localLocation.recordId = block.getId();
                    localLocation.startTime = block.getStart().getTime();
                    localLocation.endTime = block.getEnd().getTime();
                    // A true classified value stores the row as work; a false value stores it as
                    // unknown.
                    localLocation.markedAs = block.getClassifiedTwo().booleanValue()
                            ? LocalLocation.MarkType.MARK_AS_WORK
                            : LocalLocation.MarkType.MARK_AS_UNKNOWN;
                    localLocation.description = block.getDescription();
                    localLocation.breakLength = block.getBreakLength();

                    // The insert runs on the repository executor, and its returned Task is not
                    // kept, so no listener here reacts when the insert finishes.
                    AppUtils.call(LocationRepository.executor,
                            new LocationInsertTask(repo, localLocation));
                }
            }
        }
    }

    @SuppressWarnings("unused")
    @OnClick
    public void splitButtonClicked(View view) {
        // The split uses the parser singleton's context, not the activity, for the log path, the
        // preferences and the repository.
        LogActivityParser parser = LogActivityParser.getInstance();
        OnSuccessListener<Void> successListener = new OnSuccessListener<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                AppHelpers.logOneTimeEvent(TrackedTimesActivity.this, "split_time_block");
                loadBlocks();
                // Called directly rather than posted. Any delayed hide still queued will find the
                // button gone and do nothing.
                TrackedTimesActivity.this.hideSplitButtonRunnable.run();
            }
        };

        // Store the current log length as the split point.
        parser.lastLogLocation = new File(AppHelpers.logFilePath(parser.context)).length();
        // The same length is saved under Last-Log-Location with apply(), which writes the
        // preference asynchronously.
        Prefs logPrefs = Prefs.getInstance(parser.context);
        SharedPreferences.Editor editor = logPrefs.prefs.edit();
        editor.putLong("Last-Log-Location", parser.lastLogLocation);
        editor.apply();

        LocationRepository repo = LocationRepository.getInstance(parser.context);
        // LatestLocationMarker runs on the repository executor. A successful LocalLocation result
        // goes to UnknownBlockCreator together with the reload listener, and failures go to
        // ErrorReportingListener.
        Task<LocalLocation> markTask = AppUtils.call(LocationRepository.executor,
                new LatestLocationMarker(repo));
        // The reload and hide above are handed to UnknownBlockCreator rather than run
        // directly.
        markTask.addOnSuccessListener(new UnknownBlockCreator(parser, repo, successListener));
        markTask.addOnFailureListener(new ErrorReportingListener(parser));
    }

    @SuppressWarnings("unused")
    @OnClick
    public void statusButtonClicked(View view) {
        LocationRepository.getInstance(this);

        // Each status maps to its remedy. Airplane mode, schedule pauses and disabled location
        // services open settings screens. An ignored location asks about unignoring, the current
        // location toggles the split button, and the permission and off states re-enable tracking.
        // Fetching does nothing.
        switch (trackingStatus) {
            case TRACKING_STATUS_PAUSED_AIRPLANE_MODE: {
                AppUtils.openAirplaneModeSettings(this);
                break;
            }
            case TRACKING_STATUS_IGNORED_LOCATION: {
                // The block is captured now, so the dialog's listener acts on the block current
                // when the dialog opened, even if currentBlock changes before the user answers.
                final Block block = currentBlock;
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

                String title = getString(R.string.propose_unignore_alert_title);
                alertBuilder.setTitle(title);

                String body = getString(R.string.propose_unignore_alert_body);
                alertBuilder.setMessage(body);

                alertBuilder.setPositiveButton(R.string.start_tracking_again, new StartTrackingListener(this, block));
                alertBuilder.setNegativeButton(R.string.stay_ignored, new DismissDialogListener(this));

                Dialog dialog = alertBuilder.create();
                // Touching outside does not dismiss the dialog; one of its two buttons, or back,
                // closes it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            }
            case TRACKING_STATUS_CURRENT_LOCATION: {
                toggleSplitButton();
                break;
            }
            case TRACKING_STATUS_PAUSED_TODAY: {
                AppUtils.openScheduleSettings(this);
                break;
            }
            case TRACKING_STATUS_FETCHING_LOCATION: {
                break;
            }
            case TRACKING_STATUS_PAUSED_HOUR: {
                AppUtils.openScheduleSettings(this);
                break;
            }
            case TRACKING_STATUS_PERMISSION_REQ: {
                // Both the permission and off states enable tracking and reschedule alarms with
                // false, whereas a permission result reschedules with true.
                AppUtils.setTrackingEnabled(true);
                TrackingScheduler.instance.scheduleTrackingAlarms(this, false);
                break;
            }
            case TRACKING_STATUS_PAUSED_LOCATION_SERVICES_DISABLED: {
                AppUtils.openLocationSettings(this);
                break;
            }
            case TRACKING_STATUS_OFF: {
                AppUtils.setTrackingEnabled(true);
                TrackingScheduler.instance.scheduleTrackingAlarms(this, false);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Alarms are rescheduled with true on every permission result, granted or denied, before
        // the result is checked.
        TrackingScheduler.instance.scheduleTrackingAlarms(this, true);

        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first grant result is examined, and the event is logged only for request
            // code 111.
            if (requestCode == 111) {
                AppHelpers.logOneTimeEvent(this, "permission_granted");
            }
        }
    }
}
