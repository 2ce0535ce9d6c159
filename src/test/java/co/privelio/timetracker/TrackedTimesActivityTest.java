/*
 * Exercises the tracked-times screen under Robolectric against a fresh location store and checks
 * the adapter, the header views and the stores afterwards. Each test seeds stays through the
 * repository's executor, opens the activity, and acts on it through touches, dialogs, snackbars
 * and menu items. The stay helpers insert and query through LocationRepository.executor and block
 * on the result with await, so each assertion sees the stores after the activity's work is done.
 * The setup resets the singletons before every test, and the teardown settles pending work and
 * pauses the activity, so no stays or running timer carry into the next test. Tests that need
 * tracking or a signed-in user call trackingOn or signIn before open.
 */
package co.privelio.timetracker;

import static app.TestTasks.await;
import static app.TestTasks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.StartedApp;
import android.Manifest;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.TestTasks;
import app.account.AuthManager;
import app.account.BlockRepository;
import app.data.format.MoneyFormat;
import app.data.format.PayPeriods;
import app.data.format.Prefs;
import app.data.tracking.AppUtils;
import app.data.tracking.TrackingStatus;
import app.data.tracking.remote.CountDiscardedNearbyTask;
import app.data.tracking.remote.LocalLocation;
import app.data.tracking.remote.LocationInsertIfNotIgnored;
import app.data.tracking.remote.LocationRepository;
import app.data.tracking.remote.UnmarkedLocationsQuery;
import co.privelio.timetracker.model.Block;
import co.privelio.timetracker.model.User;
import co.privelio.timetracker.util.location.persistence.LLocationDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class TrackedTimesActivityTest {
    /**
     * Kept so the teardown can pause whichever activity a test built; it stays null when a test
     * never opens the screen.
     */
    private ActivityController<TrackedTimesActivity> controller;

    @Before
    public void freshStores() throws Exception {
        // Each test gets its own location database and preferences; tracking starts off
        LLocationDatabase.instance = null;
        // Clearing the singletons before getInstance makes it build a new repository, so stays
        // inserted by earlier tests are not seen.
        LocationRepository.instance = null;
        Prefs.instance = null;
        LocationRepository.getInstance(App.context);
        TestTasks.forgetSnackbars();
    }

    @After
    public void stopTimer() {
        // Pending work is settled before the pause so it completes against this test's activity
        // rather than running on into the next test.
        TestTasks.settle();
        // A running header timer would keep working on this test's activity in later tests
        if (controller != null) {
            controller.pause();
        }
    }

    /**
     * Inserts one stay at latitude lat and longitude 10 with an hourly rate of 20, ending hoursAgo
     * before now and lasting hours, then waits for the insert. For example, stay(20, 6, 2, ...)
     * ends six hours ago and starts eight hours ago. The casts drop fractions of a millisecond.
     * Because the insert goes through LocationInsertIfNotIgnored, a stay at an ignored place is
     * not found as unmarked afterwards, yet the object is returned either way; the ignore test
     * relies on this when it looks the id up.
     */
    private static LocalLocation stay(double lat, double hoursAgo, double hours, LocalLocation.MarkType mark) throws Exception {
        LocalLocation location = new LocalLocation();
        location.recordId = UUID.randomUUID().toString();
        location.endTime = System.currentTimeMillis() - (long) (hoursAgo * 3600000);
        location.startTime = location.endTime - (long) (hours * 3600000);
        location.centerLat = lat;
        location.centerLng = 10;
        location.hourlyRate = 20;
        location.description = "";
        location.markedAs = mark;
        LocationRepository repo = LocationRepository.getInstance(App.context);
        await(AppUtils.call(LocationRepository.executor, new LocationInsertIfNotIgnored(repo, location)));
        return location;
    }

    private static LocalLocation stay(double lat) throws Exception {
        // The default stay ended two hours ago and lasted three, so it is a finished 3.0-hour
        // block that the screen lists as one card.
        return stay(lat, 2, 3, LocalLocation.MarkType.MARK_AS_UNKNOWN);
    }

    /**
     * Returns the stay with this id only while it is still unmarked, by scanning every unmarked
     * stay. Null means it was saved, discarded, ignored or never stored.
     */
    private static LocalLocation unmarked(String id) throws Exception {
        LocationRepository repo = LocationRepository.getInstance(App.context);
        for (LocalLocation location : await(AppUtils.call(LocationRepository.executor, new UnmarkedLocationsQuery(repo)))) {
            if (location.recordId.equals(id)) {
                return location;
            }
        }
        return null;
    }

    private static int discardedNear(double lat) throws Exception {
        LocationRepository repo = LocationRepository.getInstance(App.context);
        // Counts discarded stays near this latitude at longitude 10, the longitude that stay
        // always uses.
        return await(AppUtils.call(LocationRepository.executor, new CountDiscardedNearbyTask(repo, lat, 10)));
    }

    /**
     * A stay swiped right becomes a block with the stay's record id, so the lookup goes by that
     * id; null when no such entry is in BlockRepository.blocks.
     */
    private static Block saved(String id) {
        return BlockRepository.blocks.stream().filter(b -> b.getId().equals(id)).findFirst().orElse(null);
    }

    /**
     * setup creates, starts and resumes the activity. The wait on the progress bar is how the
     * tests know the first load has finished. The controller is kept for the teardown and for the
     * tests that pause and resume.
     */
    private TrackedTimesActivity open() throws Exception {
        controller = Robolectric.buildActivity(TrackedTimesActivity.class,
                new Intent(App.context, TrackedTimesActivity.class)).setup();
        TrackedTimesActivity activity = controller.get();
        waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
        return activity;
    }

    private static void idle() {
        // Runs main-looper work due within one second of fake time, which is enough for the
        // animations and posted tasks that follow a gesture or a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Drags the first card sideways by most of the list's width, as a finger would. */
    private static void swipe(TrackedTimesActivity activity, int direction) throws Exception {
        RecyclerView recycler = activity.cardRecycler;
        View card = recycler.getChildAt(0);
        // The touch starts at the centre of the first card.
        float x = card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
        // direction is 1 for a right swipe and -1 for a left one; on a 1000 px wide list, dx is
        // 800 px or -800 px.
        float dx = direction * recycler.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart each cover a further tenth of dx, so the list sees a steady drag
        // rather than a single jump.
        for (int i = 1; i <= 10; i++) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        // The finger lifts at t + 220, 20 ms after the last move, at the full distance.
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    private static void undo(TrackedTimesActivity activity, int message) throws Exception {
        // message is the string resource the snackbar shows; the helper clicks the action of the
        // snackbar that carries that text.
        TestTasks.click(TestTasks.snackbarAction(activity.getWindow().getDecorView(), activity.getString(message)));
    }

    private static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private static void signIn() throws Exception {
        // Waiting for the user means entries saved later in the test can be given a user id.
        StartedApp.authReady();
        await(AuthManager.instance.getUser());
    }

    /** Tracking on, on every day, in hours around now, with the permissions granted. */
    private static void trackingOn() {
        // The tests use 1 to switch tracking on and 0 to switch it off.
        Prefs.getInstance(App.context).putLong("automation-manual-switch", 1);
        // All seven days, with a window from one hour ago to one hour ahead, so the current time
        // falls inside it. commit writes synchronously, so the activity reads the values at once.
        PreferenceManager.getDefaultSharedPreferences(App.context).edit()
                .putStringSet("tracking_week_days", new HashSet<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7")))
                .putLong("tracking_start_time", System.currentTimeMillis() - 3600000)
                .putLong("tracking_stop_time", System.currentTimeMillis() + 3600000).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    @Test
    public void swipeRightSavesTheBlockAsAnEntryUndoBringsTheCardBackAndASecondSwipeSavesItAgain() throws Exception {
        signIn();
        // Six earlier classifications make this test's swipe the seventh, which the final check
        // relies on.
        App.context.getSharedPreferences("AppPrefs", 0).edit().putInt("classified_count", 6).commit();
        LocalLocation location = stay(10);
        TrackedTimesActivity activity = open();
        assertEquals(1, activity.blockAdapter.getItemCount());
        assertEquals(View.VISIBLE, activity.helpText.getVisibility());

        swipe(activity, 1);
        assertEquals(0, activity.blockAdapter.getItemCount());
        assertEquals(View.VISIBLE, activity.emptyPlaceholder.getVisibility());
        Block entry = saved(location.recordId);
        assertEquals(3.0, entry.decimalLength(), 0.01);
        assertNull(unmarked(location.recordId));
        // The undo is attempted only once the entry carries a user id, that is, after its save
        // under the signed-in user has completed.
        waitFor(() -> entry.getUser_id() != null);

        // Undo removes the saved entry and returns the stay to the unmarked list, so its card
        // reappears.
        undo(activity, R.string.time_saved);
        assertEquals(1, activity.blockAdapter.getItemCount());
        assertEquals(View.GONE, activity.emptyPlaceholder.getVisibility());
        assertNull(saved(location.recordId));
        assertTrue(unmarked(location.recordId) != null);

        swipe(activity, 1);
        assertEquals(0, activity.blockAdapter.getItemCount());
        // reloadBlocks reads the blocks again, so this shows that the second save was stored and
        // is not only held in the list.
        assertTrue(TestTasks.reloadBlocks().contains(entry));

        // The seventh classification hides the help text from the next visit on
        controller.pause().resume();
        assertEquals(View.GONE, activity.helpText.getVisibility());
    }

    @Test
    public void swipeLeftDiscardsTheBlockAndARepeatedDiscardHereOffersToIgnoreThePlace() throws Exception {
        LocalLocation first = stay(20);
        // The second stay, at the same place, ended six hours ago; the first swipe discards the
        // other stay and leaves this one's card.
        LocalLocation second = stay(20, 6, 2, LocalLocation.MarkType.MARK_AS_UNKNOWN);
        TrackedTimesActivity activity = open();

        swipe(activity, -1);
        assertEquals(1, activity.blockAdapter.getItemCount());
        assertNull(unmarked(first.recordId));
        assertNull(saved(first.recordId));
        assertEquals(1, discardedNear(20));
        // A single discard at a place does not yet bring up the offer to ignore it.
        assertNull(ShadowDialog.getLatestDialog());

        // the first snackbar times out, so that the second shows at once and not queued behind it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        swipe(activity, -1);
        // A second discard at the same latitude raises the count to two, and a dialog offering to
        // ignore the place is shown; the negative button declines it.
        assertEquals(2, discardedNear(20));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);

        // Undo takes back only the last discard, so the count drops to one and the second stay is
        // unmarked again.
        undo(activity, R.string.time_discarded);
        assertEquals(1, activity.blockAdapter.getItemCount());
        assertEquals(1, discardedNear(20));
        assertTrue(unmarked(second.recordId) != null);
    }

    @Test
    public void ignoringAPlaceHidesItsCardAndStopsNewStaysThereUntilItIsTrackedAgain() throws Exception {
        LocalLocation location = stay(30);
        TrackedTimesActivity activity = open();
        // Tapping the ignore button on the only card ignores the place at latitude 30.
        TestTasks.click(activity.cardRecycler.getChildAt(0).findViewById(R.id.ignore_button));
        waitFor(() -> activity.blockAdapter.getItemCount() == 0);
        assertNull(unmarked(location.recordId));
        // A new stay at the ignored place is not found as unmarked, while a stay one degree of
        // latitude away still is.
        assertNull(unmarked(stay(30).recordId));
        assertTrue(unmarked(stay(31).recordId) != null);

        // At the ignored place the header says so, and a tap offers to track it again
        trackingOn();
        // A current stay at the ignored place that ends now.
        stay(30, 0, 1, LocalLocation.MarkType.MARK_AS_CURRENT_LOCATION);
        // loadBlocks is called directly so the screen rereads the stores without being reopened.
        activity.loadBlocks();
        waitFor(() -> activity.trackingStatus == TrackingStatus.TRACKING_STATUS_IGNORED_LOCATION && activity.currentBlock != null);
        assertEquals(activity.getString(R.string.tracking_paused_ignore), activity.currentLocationSubtitle.getText().toString());
        TestTasks.click(activity.findViewById(R.id.current_location_button));
        // The positive button tracks the place again, after which new stays there are stored as
        // unmarked.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> activity.trackingStatus == TrackingStatus.TRACKING_STATUS_CURRENT_LOCATION);
        assertTrue(unmarked(stay(30).recordId) != null);
    }

    @Test
    public void splitEndsTheCurrentStayNowAsItsOwnBlock() throws Exception {
        trackingOn();
        // A current stay that began three hours ago and ends now, so the header timer should read
        // three hours.
        stay(40, 0, 3, LocalLocation.MarkType.MARK_AS_CURRENT_LOCATION);
        TrackedTimesActivity activity = open();
        waitFor(() -> activity.currentLocationTimerLabel.getText().toString().startsWith("03:00:"));
        assertEquals(activity.getString(R.string.current_location_arrival, PayPeriods.formatTime(activity.currentBlock.getStart())),
                activity.currentLocationSubtitle.getText().toString());
        // The current stay is shown in the header, not as a card.
        assertEquals(0, activity.blockAdapter.getItemCount());

        TestTasks.click(activity.findViewById(R.id.current_location_button));
        // The split button appears only after the header is tapped.
        assertEquals(View.VISIBLE, activity.splitBlockButton.getVisibility());
        TestTasks.click(activity.splitBlockButton);
        waitFor(() -> activity.blockAdapter.getItemCount() == 1);
        // a minute may turn while the test runs
        assertEquals(3.0, activity.blocks.get(0).decimalLength(), 0.02);
        // After the split the header timer restarts from zero for the new current stay, and the
        // split button is hidden again.
        waitFor(() -> activity.currentLocationTimerLabel.getText().toString().startsWith("00:00:"));
        assertEquals(View.GONE, activity.splitBlockButton.getVisibility());
    }

    @Test
    public void theHeaderTimerRunsOnlyWhileTheScreenIsShownAndItsTicksAddNoThreads() throws Exception {
        // the latest-block load ends only after the screen was left
        CountDownLatch held = TestTasks.hold(LocationRepository.executor);
        try {
            // setup and the pause both happen while the repository executor is held, so the load
            // can only complete once the screen is paused.
            controller = Robolectric.buildActivity(TrackedTimesActivity.class,
                    new Intent(App.context, TrackedTimesActivity.class)).setup();
            controller.pause();
        } finally {
            held.countDown();
        }
        TrackedTimesActivity activity = controller.get();
        waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
        // The load finished while the screen was paused, so it must not have started the header
        // timer.
        assertNull(activity.timer);

        controller.resume();
        waitFor(() -> activity.timer != null);
        // twenty ticks, ten seconds of the timer
        int threads = Thread.activeCount();
        // Each call stands for one timer tick.
        for (int tick = 0; tick < 20; tick++) {
            activity.loadTrackingStatus();
        }
        // Twenty ticks may add fewer than ten threads, so each tick cannot be starting a thread of
        // its own.
        assertTrue(Thread.activeCount() < threads + 10);
    }

    @Test
    public void tappingTheHeaderDoesWhatTheStatusNeeds() throws Exception {
        trackingOn();
        // Tracking is switched off, and background location is denied so that turning tracking on
        // needs a permission.
        Prefs.getInstance(App.context).putLong("automation-manual-switch", 0);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        TrackedTimesActivity activity = open();
        waitFor(() -> activity.trackingStatus == TrackingStatus.TRACKING_STATUS_OFF);
        assertEquals(activity.getString(R.string.tracking_off), activity.currentLocationTitle.getText().toString());

        // Off: a tap turns tracking on, sets its alarms and asks for the missing permission
        TestTasks.click(activity.findViewById(R.id.current_location_button));
        // The tap stores 1 in the switch, schedules three alarms and shows the permission-reason
        // dialog.
        assertEquals(1, Prefs.getInstance(App.context).getLong("automation-manual-switch"));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(AlarmManager.class);
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(activity.getString(R.string.permission_reason_alert_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // Paused by the tracking days: a tap opens the settings
        PreferenceManager.getDefaultSharedPreferences(App.context).edit().putStringSet("tracking_week_days", new HashSet<>()).commit();
        waitFor(() -> activity.trackingStatus == TrackingStatus.TRACKING_STATUS_PAUSED_TODAY);
        TestTasks.click(activity.findViewById(R.id.current_location_button));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Airplane mode: a tap opens its settings
        trackingOn();
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        waitFor(() -> activity.trackingStatus == TrackingStatus.TRACKING_STATUS_PAUSED_AIRPLANE_MODE);
        TestTasks.click(activity.findViewById(R.id.current_location_button));
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void editOpensTheEditorAndTheEditedValuesGoBackToTheTrackedBlock() throws Exception {
        LocalLocation location = stay(50);
        TrackedTimesActivity activity = open();
        TestTasks.click(activity.cardRecycler.getChildAt(0).findViewById(R.id.edit_button));
        // The card's edit button starts the editor for a result with request code 2.
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, edit.requestCode);

        // The editor is built from the intent the screen started. A back press leaves it with the
        // result code and intent it sets.
        BlockDetailsActivity editor = Robolectric.buildActivity(BlockDetailsActivity.class, edit.intent).setup().get();
        editor.notes.setText("Site visit");
        editor.onBackPressed();
        // The editor's result is handed to the screen by hand, as onActivityResult would receive
        // it.
        shadowOf(activity).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The new notes reach the stored stay as its description.
        waitFor(() -> "Site visit".equals(unmarked(location.recordId).description));
    }

    @Test
    public void theProjectPickerSetsTheCardsProjectWithAKnownProjectsRate() throws Exception {
        signIn();
        User user = await(AuthManager.instance.getUser());
        // Acme is priced at 30 an hour, while the seeded stay carries 20.
        user.addProject("Acme", 30.0);
        LocalLocation location = stay(60);
        TrackedTimesActivity activity = open();
        View card = activity.cardRecycler.getChildAt(0);

        pickProject(card, "Acme");
        assertEquals("Acme", ((TextView) card.findViewById(R.id.project)).getText().toString());
        // 3 hours at Acme's 30 gives earnings of 90, not the 60 the stay's own rate of 20 would
        // give.
        assertEquals(MoneyFormat.formatMoney(90), ((TextView) card.findViewById(R.id.earnings)).getText().toString());
        waitFor(() -> "Acme".equals(unmarked(location.recordId).project));

        // A new name becomes one of the user's projects, at the block's rate
        pickProject(card, "Harbour");
        // Harbour gets 30, not 20, because picking Acme had already set the block's rate to 30.
        assertEquals(30.0, user.getProjects().get("Harbour"), 0.001);
    }

    private static void pickProject(View card, String name) {
        // Tapping the project field opens a framework AlertDialog, not the AppCompat one
        // clickDialog expects; the name is typed into its input field and confirmed.
        TestTasks.click(card.findViewById(R.id.project));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((AutoCompleteTextView) dialog.findViewById(R.id.input_field)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theMenuOpensSettingsAndSharesTheLocationLog() throws Exception {
        TrackedTimesActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        shadow.clickMenuItem(R.id.debug);
        // The debug item starts a wrapper intent carrying the actual send intent as EXTRA_INTENT.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri log = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://co.privelio.timetracker/logs/tsq.log", log.toString());
        // The read grant lets the receiving app open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
