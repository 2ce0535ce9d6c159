/*
 * Drives BlockDetailsActivity, the entry editor, under Robolectric and checks what it shows,
 * computes and stores. Each test starts from signedInWithNoEntries, which runs the app's start-up
 * and swaps a fresh empty entry list and LiveData into BlockRepository's static fields.
 * storedBlock saves entries through the repository and waits until their writes are done. The
 * editor is opened with intents built by BlockDetailsActivity, and pickTime, pickDate and
 * selectBreak work its pickers and break dropdown the way a user would. Results are read from the
 * result code, text fields, toasts, snackbars, alarms, preferences and reloaded entries.
 */
package co.privelio.timetracker;

import static app.TestTasks.await;
import static app.TestTasks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.StartedApp;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.NotificationManager;
import android.app.Notification;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.TestTasks;
import app.account.AuthManager;
import app.account.BlockRepository;
import app.account.StartUpHelper;
import app.data.format.InitialValueLiveData;
import app.data.format.MoneyFormat;
import app.data.format.PayPeriods;
import app.data.format.Prefs;
import co.privelio.timetracker.model.Block;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BlockDetailsActivityTest {
    @org.junit.After
    public void settle() {
        // Runs after every test, so background work a test started is handled before the next
        // test's set-up.
        TestTasks.settle();
    }


    @Before
    public void setUp() throws Exception {
        signedInWithNoEntries();
    }

    /** The app started as Splash starts it, for a user who has no entries yet. */
    static void signedInWithNoEntries() throws Exception {
        // The preferences of an earlier test's application are not this one's
        Prefs.instance = null;
        // The start-up steps are run one after another in this order: signed-in state, then remote
        // config, then bootstrap, each awaited before the next starts.
        StartedApp.authReady();
        await(StartUpHelper.loadRemoteConfig());
        // the start-up writes the default settings and loads the user's data
        await(StartUpHelper.bootstrap());
        // Marks the entries as loaded and gives an empty list, so screens treat the user as having
        // no entries and do not wait for a load.
        BlockRepository.blocksLoaded = true;
        BlockRepository.blocks = new ArrayList<>();
        // the screens of earlier tests are never destroyed and would go on observing the entries
        BlockRepository.blocksLiveData = new InitialValueLiveData<>(BlockRepository.blocks);
        // and a snackbar of theirs would hold back the next one
        TestTasks.forgetSnackbars();
    }

    /**
     * Only hour and minute are set, so the result keeps today's date and the seconds and
     * milliseconds of the moment of the call; today(9, 0) called at 14:37:22.5 gives 09:00:22.5
     * today.
     */
    static Date today(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        return cal.getTime();
    }

    /** A stored entry, as the lists hand it to the editor. */
    static Block storedBlock(String project, Date start, Date end) throws Exception {
        // Uses a rate of 20 per hour, so a one-hour entry earns 20 before tax and extras.
        return storedBlock(project, 20.0, start, end);
    }

    static Block storedBlock(String project, double rate, Date start, Date end) throws Exception {
        // Creates the block through the repository as a manual entry and saves the same instance,
        // which is the one returned and later looked up in BlockRepository.blocks.
        Block block = BlockRepository.createBlock("manual");
        block.setProject(project);
        block.setHourly_rate(rate);
        block.setStart(start);
        block.setEnd(end);
        BlockRepository.saveBlock(block);
        // Waits until the save has set the user id, which happens before the block is written.
        waitFor(() -> block.getUser_id() != null);
        // the block executor writes the block after it sets the user
        TestTasks.blockWritesDone();
        return block;
    }

    static void selectBreak(BlockDetailsActivity activity, int position) {
        // In these tests position 2 gives a 30-minute break, 3 gives 45 minutes and 5 opens the
        // custom-minutes dialog; position 0 is where a rejected custom break leaves the dropdown.
        activity.breakDropdown.setSelection(position);
        // the selection is reported at the next layout pass
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    static <T extends Dialog> T latestDialog(Class<T> type) {
        // The cast throws ClassCastException if the latest dialog is of another type, so a wrong
        // dialog fails the test at once.
        return type.cast(ShadowDialog.getLatestDialog());
    }

    static void pickTime(View field, int hour, int minute) {
        // Clicking the field opens a TimePickerDialog, which must be the latest dialog for the
        // cast below to work.
        TestTasks.click(field);
        TimePickerDialog picker = latestDialog(TimePickerDialog.class);
        picker.updateTime(hour, minute);
        TestTasks.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static void pickDate(View field, Calendar date) {
        TestTasks.click(field);
        DatePickerDialog picker = latestDialog(DatePickerDialog.class);
        // Calendar.MONTH and DatePickerDialog both count months from zero, so the month is passed
        // on unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        TestTasks.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static ActivityController<BlockDetailsActivity> editor(Intent intent) {
        // setup() runs the activity through create, start and resume, so the editor has filled its
        // fields before the test reads them.
        return Robolectric.buildActivity(BlockDetailsActivity.class, intent).setup();
    }

    @Test
    public void aNewEntryFromHomeIsSavedWithItsValuesAndCountsInTodaysEarnings() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestTasks.click(home.findViewById(R.id.new_block_card));
        // Home opens the editor for a result; the same intent is used below to hand the editor's
        // result back to Home.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        BlockDetailsActivity activity = editor(intent).get();

        pickTime(activity.startTime, 8, 0);
        pickTime(activity.endTime, 12, 30);
        // Worked total: 8:00 to 12:30 is 4.5 h; less the 30-minute break it is 4 h; at 25 per hour
        // that is 100, plus the 12.50 reimbursement gives 112.50.
        selectBreak(activity, 2);
        TestTasks.click(activity.findViewById(R.id.project_layout));
        AlertDialog projectDialog = latestDialog(AlertDialog.class);
        ((EditText) projectDialog.findViewById(R.id.project)).setText("Client A");
        ((EditText) projectDialog.findViewById(R.id.hourlyRate)).setText("25");
        TestTasks.click(projectDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        activity.reimbursementValue.setText("12.50");
        assertEquals(MoneyFormat.formatMoney(112.5), activity.netEarning.getText().toString());
        TestTasks.click(activity.findViewById(R.id.save_button));

        assertTrue(activity.isFinishing());
        // Result code 1 is what the editor returns after a save.
        assertEquals(1, shadowOf(activity).getResultCode());
        Block saved = BlockRepository.blocks.get(0);
        assertEquals("Client A", saved.getProject());
        assertEquals(25.0, saved.getHourly_rate(), 0);
        assertEquals(30 * 60000L, (long) saved.getBreakLength());
        assertEquals(12.5, saved.getReimbursement(), 0);
        assertEquals(PayPeriods.formatDate(new Date()), PayPeriods.formatDate(saved.getStart()));
        assertEquals(4.0, saved.decimalLength(), 0);
        assertEquals(112.5, saved.earnings(), 0);
        // the next manual-entry reminder is due
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Looks for an alarm whose saved intent carries the-notif-id 1898.
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(alarm ->
                shadowOf(alarm.operation).getSavedIntent().getIntExtra("the-notif-id", 0) == 1898));

        // Robolectric does not pass results between activities, so the editor's result intent is
        // delivered to Home by hand before Home redraws.
        shadowOf(home).receiveResult(intent, 1, shadowOf(activity).getResultIntent());
        home.updateDisplay();
        assertEquals(MoneyFormat.formatMoney(112.5), home.todayEarnings.getText().toString());
        waitFor(() -> saved.getUser_id() != null);
        // The entries are read back from storage; indexOf finds the saved one through
        // Block.equals, and its earnings must match the value shown on screen.
        ArrayList<Block> stored = TestTasks.reloadBlocks();
        assertEquals(112.5, stored.get(stored.indexOf(saved)).earnings(), 0);
    }

    @Test
    public void anExistingEntryShowsItsFieldsAndLeavingUnchangedReturns3() throws Exception {
        Block block = storedBlock("Client B", today(9, 0), today(10, 30));
        block.setDescription("Design review");
        block.setReimbursement(5.0);
        block.setTax(20.0);
        block.setTaxable(true);
        // Saves the block again after the description, reimbursement, tax and taxable flag are set
        // on it, before the editor is opened for it.
        BlockRepository.saveBlock(block);
        BlockDetailsActivity activity = editor(BlockDetailsActivity.intentForBlock(App.context, block)).get();

        assertEquals("Client B", activity.projectName.getText().toString());
        assertEquals("Design review", activity.notes.getText().toString());
        // The reimbursement is shown with two decimals, 5.0 as 5.00.
        assertEquals("5.00", activity.reimbursementValue.getText().toString());
        assertTrue(activity.taxableBox.isChecked());
        assertEquals(PayPeriods.formatTime(today(9, 0)), activity.startTime.getText().toString());
        // 1.5 h at 20, taxed at 20 %, plus 5
        assertEquals(MoneyFormat.formatMoney(29.0), activity.netEarning.getText().toString());

        // Leaving without changes returns result code 3, not the 1 of a save.
        activity.onBackPressed();
        assertEquals(3, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletingAnEntryAfterConfirmingRemovesItFromTheEntries() throws Exception {
        Block block = storedBlock("Client C", today(9, 0), today(11, 0));
        BlockDetailsActivity activity = editor(BlockDetailsActivity.intentForBlock(App.context, block)).get();

        shadowOf(activity).clickMenuItem(R.id.delete);
        // The delete confirmation is the dialog's negative button; result code 2 then reports the
        // deletion.
        TestTasks.click(latestDialog(AlertDialog.class).getButton(DialogInterface.BUTTON_NEGATIVE));

        assertEquals(2, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertFalse(BlockRepository.blocks.contains(block));
        // Checks both the in-memory list and a fresh reload, so the block is gone from storage as
        // well.
        assertFalse(TestTasks.reloadBlocks().contains(block));
    }

    @Test
    public void theBreakDropdownWarnsOffersTheDefaultAndRejectsACustomBreakThatIsNoNumber() throws Exception {
        Block block = storedBlock("Client D", today(9, 0), today(9, 40));
        BlockDetailsActivity activity = editor(BlockDetailsActivity.intentForBlock(App.context, block)).get();

        // 45 minutes on a 40-minute entry: warned, kept, and offered as the default break
        TestTasks.forgetSnackbars();
        selectBreak(activity, 3);
        assertEquals(activity.getString(R.string.break_too_long), ShadowToast.getTextOfLatestToast());
        assertEquals(45 * 60000L, (long) activity.block.getBreakLength());
        // A 45-minute break on a 9:00 to 9:40 entry leaves a total of 0 minutes, not a negative
        // time.
        assertEquals(activity.getString(R.string.minuteDuration, 0), activity.totalTime.getText().toString());
        TestTasks.click(TestTasks.snackbarAction(activity.getWindow().getDecorView(), activity.getString(R.string.reuseDefaultBreak)));
        // The snackbar action stores the break as default_break_length in the default shared
        // preferences.
        assertEquals(45 * 60000L, PreferenceManager.getDefaultSharedPreferences(activity).getLong("default_break_length", 0));
        // A new manual entry's intent carries the stored default in its block bundle under
        // break_length_key.
        Bundle prefilled = BlockDetailsActivity.intentForManualBlock(activity, "").getExtras().getBundle("block");
        assertEquals(45 * 60000L, prefilled.getLong("break_length_key"));

        // Other: a custom length in minutes
        selectBreak(activity, 5);
        android.app.AlertDialog minutes = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(minutes).getView();
        input.setText("a while");
        TestTasks.click(minutes.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(activity.getString(R.string.invalid_break), ShadowToast.getTextOfLatestToast());
        // After the non-numeric input the break goes back to 0 and the dropdown to position 0,
        // dropping the earlier 45 minutes.
        assertEquals(0L, (long) activity.block.getBreakLength());
        assertEquals(0, activity.breakDropdown.getSelectedItemPosition());
    }

    @Test
    public void aNewEntryTakesTheDefaultsAndTheLastManualTimeOfDayAndTheFirstOneOffersSettings() throws Exception {
        storedBlock("Client E", today(7, 15), today(9, 0));
        // The default project is Client E at 30 per hour, so a new entry for it shows that rate.
        AuthManager.instance.setDefaultProject("Client E", 30.0, true);
        NotificationManager notifications = (NotificationManager) App.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification 1898 beforehand, so the editor's opening can be seen to cancel it.
        notifications.notify(1898, new Notification());

        BlockDetailsActivity activity = editor(BlockDetailsActivity.intentForManualBlock(App.context, "Client E")).get();
        assertEquals("Client E", activity.projectName.getText().toString());
        assertEquals(activity.getString(R.string.hourly_rate_fmt, MoneyFormat.formatMoney(30.0)), activity.rate.getText().toString());
        // The start time comes from the last manual entry's time of day, 7:15, with today's date.
        assertEquals(PayPeriods.formatTime(today(7, 15)), activity.startTime.getText().toString());
        assertEquals(PayPeriods.formatDate(new Date()), activity.startDate.getText().toString());
        assertEquals(null, shadowOf(notifications).getNotification(1898));

        TestTasks.click(TestTasks.snackbarAction(activity.getWindow().getDecorView(), activity.getString(R.string.setupOvertimeAndHourly)));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        BlockDetailsActivity second = editor(BlockDetailsActivity.intentForManualBlock(App.context, "Client E")).get();
        // Runs the main looper a further second so a delayed snackbar would have shown before its
        // absence is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(null, TestTasks.findSnackbarAction(second.getWindow().getDecorView(), activity.getString(R.string.setupOvertimeAndHourly)));
        assertEquals(null, shadowOf(second).getNextStartedActivity());

        // past the entry quota the editor opens the paywall
        ArrayList<Block> many = new ArrayList<>();
        // Fifty new unsaved blocks go only into the observed LiveData; BlockRepository.blocks is
        // left unchanged.
        for (int i = 0; i < 50; i++) many.add(BlockRepository.createBlock("manual"));
        BlockRepository.blocksLiveData.setValue(many);
        BlockDetailsActivity third = editor(BlockDetailsActivity.intentForManualBlock(App.context, "")).get();
        assertEquals(PaywallActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePickersWarnWhenTheDaysDifferOrTheEndComesBeforeTheStart() throws Exception {
        Block block = storedBlock("Client F", today(9, 0), today(17, 0));
        BlockDetailsActivity activity = editor(BlockDetailsActivity.intentForBlock(App.context, block)).get();

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // An end date on the next day is kept in the field but warned about with a toast.
        pickDate(activity.endDate, tomorrow);
        assertEquals(activity.getString(R.string.toast_block_day_mismatch), ShadowToast.getTextOfLatestToast());
        assertEquals(PayPeriods.formatDate(tomorrow.getTime()), activity.endDate.getText().toString());

        // Toasts are cleared so the count below sees only toasts from the picks that follow.
        ShadowToast.reset();
        pickDate(activity.endDate, Calendar.getInstance());
        assertEquals(0, ShadowToast.shownToastCount());
        pickTime(activity.endTime, 8, 0);
        assertEquals(activity.getString(R.string.toast_block_start_after_end), ShadowToast.getTextOfLatestToast());
        // An end of 8:00 before the 9:00 start shows a total of 0 minutes.
        assertEquals(activity.getString(R.string.minuteDuration, 0), activity.totalTime.getText().toString());
    }

    @Test
    public void incomeTaxAndNamesUpdateTheTotalsAndBecomeTheDefaults() throws Exception {
        Block block = storedBlock("Client G", today(9, 0), today(11, 0));
        BlockDetailsActivity activity = editor(BlockDetailsActivity.intentForBlock(App.context, block)).get();

        activity.otherIncomeValue.setText("10");
        activity.taxLabel.setText("10");
        // The tax label takes the percentage, 10, and clicking the box marks the entry taxable.
        TestTasks.click(activity.taxableBox);
        // (2 h at 20 + 10) less 10 %
        assertEquals(MoneyFormat.formatMoney(45.0), activity.netEarning.getText().toString());
        activity.reimbursementValue.setText("a lot");
        // Text that is no number leaves the reimbursement at 0.
        assertEquals(0.0, activity.block.getReimbursement(), 0);
        activity.reimbursementName.setText("Parking");
        activity.otherIncomeName.setText("Bonus");
        activity.notes.setText("Night shift");
        TestTasks.click(activity.findViewById(R.id.save_button));
        assertEquals(1, shadowOf(activity).getResultCode());
        // The set-up emptied the list, so the only entry is the one just saved.
        assertEquals("Night shift", BlockRepository.blocks.get(0).getDescription());
        assertEquals("Bonus", BlockRepository.blocks.get(0).getOtherIncomeName());

        // A new manual entry takes the tax, taxable flag and the two income names from the entry
        // saved before it.
        BlockDetailsActivity next = editor(BlockDetailsActivity.intentForManualBlock(App.context, "")).get();
        assertEquals(10.0, next.block.getTax(), 0.0001);
        assertTrue(next.block.getTaxable());
        assertEquals("Parking", next.reimbursementName.getText().toString());
        assertEquals("Bonus", next.otherIncomeName.getText().toString());
    }

    @Test
    public void theProjectDialogOffersTheUsersProjectsWithTheirRatesAndCanSetTheDefault() throws Exception {
        AuthManager.instance.setDefaultProject("Client H", 40.0, false);
        // the project joins the user once the user is loaded
        waitFor(() -> AuthManager.currentUser != null && AuthManager.currentUser.getProjects().containsKey("Client H"));
        Block block = storedBlock("", today(9, 0), today(10, 0));
        BlockDetailsActivity activity = editor(BlockDetailsActivity.intentForBlock(App.context, block)).get();

        TestTasks.click(activity.findViewById(R.id.project_layout));
        AlertDialog dialog = latestDialog(AlertDialog.class);
        android.widget.AutoCompleteTextView project = dialog.findViewById(R.id.project);
        EditText rate = dialog.findViewById(R.id.hourlyRate);
        // The entry was stored with an empty project and the rate 20, which the dialog shows
        // first.
        assertEquals("20.00", rate.getText().toString());
        int at = -1;
        // Searches the dropdown's adapter for Client H; if it is not found, at stays at -1 and the
        // assertion fails.
        for (int i = 0; i < project.getAdapter().getCount(); i++) {
            if ("Client H".equals(project.getAdapter().getItem(i))) at = i;
        }
        assertTrue(at >= 0);
        project.setText("Client H");
        // The suggestion list is not shown in the test, so the item click listener is called
        // directly, with the position also passed as the id and no parent or view.
        project.getOnItemClickListener().onItemClick(null, null, at, at);
        assertEquals("40.00", rate.getText().toString());
        TestTasks.click(dialog.findViewById(R.id.use_default_box));
        TestTasks.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals("Client H", activity.projectName.getText().toString());
        // an hour at the new rate
        assertEquals(MoneyFormat.formatMoney(40.0), activity.netEarning.getText().toString());
        assertEquals("Client H", AuthManager.instance.getDefaultProject());
        // Leaving through the Up button with a changed project saves the entry with result code 1,
        // unlike Back on an unchanged entry, which returns 3.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(40.0, BlockRepository.blocks.get(0).getHourly_rate(), 0);
    }
}
