/*
 * These are Robolectric tests of the timesheet screens: the project list, the day, week and
 * pay-period pages, the list of times, CSV export and sharing, and adding and undoing entries.
 * Before each test, the app is signed in with no entries, cached timesheet state and the
 * FileProvider path cache are cleared, pay periods are set to two weeks from Monday 8 January
 * 2024, and six entries are stored across that fortnight. The expected totals follow from those
 * six entries. Week one holds alpha8 (3h, 60), alpha9 (2h, 40), beta10 (1h, 30) and loose11 (1h,
 * 20), giving 7h and 150. Week two holds alpha16 (4h, 80) and beta17 (2h, 60), giving 6h and 140.
 * Static helpers lay out list rows, switch pager pages, export, and wait for TimesheetCache work
 * to finish.
 */
package co.privelio.timetracker;

import static app.TestTasks.await;
import static app.TestTasks.waitFor;
import static app.TestTasks.click;
import static co.privelio.timetracker.BlockDetailsActivityTest.editor;
import static co.privelio.timetracker.BlockDetailsActivityTest.latestDialog;
import static co.privelio.timetracker.BlockDetailsActivityTest.pickDate;
import static co.privelio.timetracker.BlockDetailsActivityTest.pickTime;
import static app.TestTasks.snackbarAction;
import static co.privelio.timetracker.BlockDetailsActivityTest.storedBlock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.TestTasks;
import app.account.BlockRepository;
import app.account.TimesheetCache;
import app.data.format.InitialValueLiveData;
import app.data.format.MoneyFormat;
import app.data.format.PayPeriods;
import app.data.format.Prefs;
import app.util.AppHelpers;
import co.privelio.timetracker.model.Block;

import com.opencsv.CSVReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimesheetScreensTest {
    @org.junit.After
    public void settle() {
        TestTasks.settle();
    }

    /**
     * These entries are refilled by the Before method for every test. The name gives the project
     * and the January day, and loose11 has no project.
     */
    Block alpha8, alpha9, alpha16, beta10, beta17, loose11;

    /**
     * clear() zeroes every field, milliseconds included, so equal arguments give equal dates in
     * the local time zone. For example, at(8, 9) is 8 January 2024 at 09:00.
     */
    static Date at(int day, int hour) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2024, Calendar.JANUARY, day, hour, 0, 0);
        return cal.getTime();
    }

    /** Two weeks from Monday 8 January 2024, in two projects and one entry without a project. */
    @Before
    public void twoProjectsOverTwoWeeks() throws Exception {
        BlockDetailsActivityTest.signedInWithNoEntries();
        // an earlier test's timesheets would stand in the list until this test's save arrives
        waitFor(() -> TimesheetCache.saveTask == null);
        // Both caches are static, so they would otherwise keep the totals and timesheets of the
        // previous test.
        TimesheetCache.projectTotals = null;
        TimesheetCache.timesheetsLive = new InitialValueLiveData<>(new ArrayList<>());
        // FileProvider keeps the folders of the first application it served, an earlier test's
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so it is reached through reflection and emptied.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // two-week pay periods from Monday 8 January, weeks from Monday
        Prefs prefs = Prefs.getInstance(App.context);
        prefs.putLong("payperiod.length.value", 2);
        prefs.putLong("payperiod.length.unit", 1);
        prefs.putString("payperiod.startdate", "2024-1-8");
        // The pay period and week start are loaded again after the prefs change, so the new
        // two-week period takes effect.
        PayPeriods.loadPayPeriodConfig();
        PayPeriods.loadWeekStartDay();
        // Alpha earns 20 per hour: 3h on the 8th, 2h on the 9th and 4h on the 16th, 9h and 180 in
        // total.
        alpha8 = storedBlock("Alpha", 20.0, at(8, 9), at(8, 12));
        alpha9 = storedBlock("Alpha", 20.0, at(9, 9), at(9, 11));
        alpha16 = storedBlock("Alpha", 20.0, at(16, 10), at(16, 14));
        // Beta earns 30 per hour: 1h on the 10th and 2h on the 17th, 3h in total, last worked on
        // the 17th at 13:00.
        beta10 = storedBlock("Beta", 30.0, at(10, 8), at(10, 9));
        beta17 = storedBlock("Beta", 30.0, at(17, 13), at(17, 15));
        // The empty project makes this the only unclassified entry: 1h on the 11th.
        loose11 = storedBlock("", 20.0, at(11, 9), at(11, 10));
    }

    /** The row at the position, all rows laid out as on a tall screen. */
    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that has no bound view.
        // Measuring and laying out at a fixed 1080 by 8000 binds every row these small lists hold,
        // so the lookup below finds one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The row must contain a TextView with the given id, or findViewById returns null and toString
     * throws.
     */
    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Expected durations are formatted the same way the screens format them, so the checks do not
     * depend on the locale's format.
     */
    static String hours(double hours) {
        return MoneyFormat.formatDuration(App.context, hours);
    }

    /**
     * The intent is consumed from the activity's queue, so successive calls see successive starts.
     */
    static Intent nextStarted(Activity activity, Class<? extends Activity> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static TimesheetActivity timesheet(Intent intent) throws Exception {
        TimesheetActivity activity = Robolectric.buildActivity(TimesheetActivity.class, intent).setup().get();
        // The pages are read only after the cache task and the progress dialog are gone, when they
        // hold data.
        waitFor(() -> TimesheetCache.pendingTask == null && AppHelpers.progressDialog == null);
        return activity;
    }

    /**
     * Idling the main looper lets the pager create the fragment view for the chosen page before
     * its table is looked up.
     */
    static RecyclerView page(TimesheetActivity activity, int page) {
        activity.timesheetPager.setCurrentItem(page);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.pagerAdapter.fragments[page].getView().findViewById(R.id.table);
    }

    /** Exports the page shown and returns the dialog that offers the file. */
    static AlertDialog export(TimesheetActivity activity) throws Exception {
        click(activity.findViewById(R.id.report_button));
        // The same wait serves both outcomes: the dialog that offers the file and the dialog that
        // reports a failure.
        waitFor(() -> latestDialog(android.app.Dialog.class) instanceof AlertDialog
                && latestDialog(android.app.Dialog.class).isShowing());
        return latestDialog(AlertDialog.class);
    }

    /**
     * "id-key" is given too, since a timesheet opened without a project still carries it (see the
     * last test).
     */
    static Intent projectTimesheet(String project) {
        return new Intent(App.context, TimesheetActivity.class).putExtra("project-key", project).putExtra("id-key", "report-id");
    }

    @Test
    public void theListShowsTheUnclassifiedEntriesAndTheProjectsAndOpensThem() throws Exception {
        TimesheetListActivity list = Robolectric.buildActivity(TimesheetListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.timesheet_list);
        // There are seven rows: the unclassified entries, the recent-projects header, Beta, Alpha,
        // the other-projects header, and both projects again.
        waitFor(() -> rows.getAdapter().getItemCount() == 7);

        // Row 0 gathers the entries without a project, which here is only loose11 (1h).
        assertEquals(hours(1), text(rows, 0, R.id.value_label));
        // recent projects, the last worked first
        assertEquals("Beta", text(rows, 2, R.id.row_title));
        // Beta comes before Alpha because its last entry, on the 17th, is later than Alpha's on
        // the 16th.
        assertEquals(hours(3), text(rows, 2, R.id.value_label));
        assertEquals(list.getString(R.string.last_worked, PayPeriods.formatDate(at(17, 13))), text(rows, 2, R.id.row_footer));
        assertEquals("Alpha", text(rows, 3, R.id.row_title));
        assertEquals(hours(9), text(rows, 3, R.id.value_label));
        // The two projects are listed a second time, and the test does not fix their order there.
        List<String> all = Arrays.asList(text(rows, 5, R.id.row_title), text(rows, 6, R.id.row_title));
        assertTrue(all.contains("Alpha") && all.contains("Beta"));

        // A project row opens that project's timesheet.
        click(row(rows, 3).findViewById(R.id.row_background));
        assertEquals("Alpha", nextStarted(list, TimesheetActivity.class).getStringExtra("project-key"));
        // The unclassified row opens a list of times holding just the ids of those entries.
        click(row(rows, 0).findViewById(R.id.row_background));
        assertEquals(Arrays.asList(loose11.getId()),
                nextStarted(list, TimesActivity.class).getStringArrayListExtra("block-list-key"));

        ((TextView) list.findViewById(R.id.filter_input)).setText("ALP");
        // The filter matches case-insensitively, so "ALP" keeps only Alpha and drops the headers.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Alpha", text(rows, 0, R.id.row_title));
    }

    @Test
    public void aProjectsTabsShowItsDaysWeeksAndPayPeriodAndAWeekRowListsItsEntries() throws Exception {
        TimesheetActivity activity = timesheet(projectTimesheet("Alpha"));
        assertEquals("Alpha", activity.getTitle().toString());

        RecyclerView days = page(activity, 0);
        // Alpha has three working days, with the newest first.
        assertEquals(3, days.getAdapter().getItemCount());
        // Row 0 is the 16th, with 4h.
        assertEquals(hours(4), text(days, 0, R.id.hours));
        // Row 2 is the 8th: 3h at 20 per hour, which is 60.
        assertEquals(MoneyFormat.formatMoney(60), text(days, 2, R.id.earnings));

        RecyclerView weeks = page(activity, 1);
        // Row 0 is the week of the 16th (alpha16, 4h). Row 1 is the week of the 8th: 3h plus 2h is
        // 5h, and 60 plus 40 is 100.
        assertEquals(2, weeks.getAdapter().getItemCount());
        assertEquals(PayPeriods.formatWeekRange(at(16, 10)), text(weeks, 0, R.id.row_title));
        assertEquals(hours(4), text(weeks, 0, R.id.value_label));
        assertEquals(hours(5), text(weeks, 1, R.id.value_label));
        assertEquals(MoneyFormat.formatMoney(100), text(weeks, 1, R.id.row_footer));

        RecyclerView periods = page(activity, 2);
        // Both weeks fall in one two-week pay period, so a single row sums 9h and 180.
        assertEquals(1, periods.getAdapter().getItemCount());
        assertEquals(hours(9), text(periods, 0, R.id.value_label));
        assertEquals(MoneyFormat.formatMoney(180), text(periods, 0, R.id.row_footer));

        weeks = page(activity, 1);
        // The earlier week opens a list of its two Alpha entries.
        click(row(weeks, 1));
        Intent entries = nextStarted(activity, TimesActivity.class);
        TimesActivity times = Robolectric.buildActivity(TimesActivity.class, entries).setup().get();
        RecyclerView list = times.findViewById(R.id.card_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is alpha8 (3h), so the list shows the newest entry first.
        assertEquals(hours(3), text(list, 1, R.id.hours));
        // The summary stays hidden for this project's week; the all-records week below shows it.
        assertEquals(View.GONE, times.summarySection.getVisibility());
    }

    @Test
    public void undoAfterDeletingAnEntryFromTheTimesListBringsItBack() throws Exception {
        Intent intent = new Intent(App.context, TimesActivity.class)
                .putExtra("block-list-key", new ArrayList<>(Arrays.asList(alpha8.getId(), alpha9.getId())))
                .putExtra("project-key", "Alpha");
        // setup() runs the activity, so the pause and resume below follow a real return from the
        // editor.
        ActivityController<TimesActivity> controller = Robolectric.buildActivity(TimesActivity.class, intent).setup();
        TimesActivity times = controller.get();
        RecyclerView list = times.findViewById(R.id.card_recycler);

        // Row 0 is the newer entry, alpha9, which the editor then deletes.
        click(row(list, 0));
        // The list is paused while the editor is in front, as it would be on a device.
        controller.pause();
        ShadowActivity.IntentForResult edit = shadowOf(times).getNextStartedActivityForResult();
        BlockDetailsActivity editor = editor(edit.intent).get();
        shadowOf(editor).clickMenuItem(R.id.delete);
        // This dialog button goes ahead with the delete.
        click(latestDialog(AlertDialog.class).getButton(DialogInterface.BUTTON_NEGATIVE));
        TestTasks.forgetSnackbars();
        // The editor's result is passed back before resume, as when returning from an activity
        // started for a result.
        shadowOf(times).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        controller.resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only alpha8 is left, and alpha9 is gone from the repository as well.
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(BlockRepository.blocks.contains(alpha9));

        // Undo on the deleted snackbar restores the row at once.
        click(snackbarAction(times.getWindow().getDecorView(), times.getString(R.string.task_deleted)));
        assertEquals(2, list.getAdapter().getItemCount());
        TestTasks.settle();
        // The entries are reloaded from storage after settling, which proves the undo was saved
        // and not only shown.
        assertTrue(TestTasks.reloadBlocks().contains(alpha9));
    }

    @Test
    public void theCsvOfASelectedWeekHoldsAHeaderItsEntriesAndItsTotalAndIsOfferedForSharing() throws Exception {
        // The 30-minute break cuts alpha9 from 2h to 1.5h and its earnings from 40 to 30.
        alpha9.setBreakLength(30 * 60000L);
        BlockRepository.saveBlock(alpha9);
        TimesheetActivity activity = timesheet(projectTimesheet("Alpha"));
        RecyclerView weeks = page(activity, 1);
        // The earlier week is row 1, and only the selected week is exported.
        click(row(weeks, 1).findViewById(R.id.bucket_selected));
        export(activity);

        File[] files = activity.getCacheDir().listFiles((dir, name) -> name.startsWith("Timesheet_"));
        List<String[]> csv = new CSVReader(new FileReader(files[0])).readAll();
        // There are four rows: the header, alpha9, alpha8 and the period-end total.
        assertEquals(4, csv.size());
        // The header begins with a byte-order mark, which lets spreadsheet programs read the file
        // as UTF-8.
        assertEquals("\uFEFF" + activity.getString(R.string.project_or_client), csv.get(0)[0]);
        assertEquals("Alpha", csv.get(1)[0]);
        // Entries are written newest first, so the 9th comes before the 8th.
        assertEquals(PayPeriods.mediumDateFormat.format(at(9, 9)), csv.get(1)[1]);
        // Column 4 holds the break, and column 5 the worked time after it.
        assertEquals(activity.getString(R.string.minuteDuration, 30), csv.get(1)[4]);
        assertEquals(hours(1.5), csv.get(1)[5]);
        assertEquals(PayPeriods.mediumDateFormat.format(at(8, 9)), csv.get(2)[1]);
        assertEquals(activity.getString(R.string.period_end), csv.get(3)[0]);
        // Column 10 of the total row is 30 plus 60, which is 90: the break lowers the earnings.
        assertEquals(MoneyFormat.formatMoney(90), csv.get(3)[10]);

        click(latestDialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button starts a chooser, which wraps the actual ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content URI whose authority is the app's package name.
        assertEquals("co.privelio.timetracker", uri.getAuthority());
        assertEquals("Alpha - timesheet", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    static Intent allRecordsFromTheDrawer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        com.google.android.material.navigation.NavigationView drawer = home.findViewById(R.id.nav_view);
        // The drawer's entries item opens TimesheetActivity without a project, which is the
        // all-records view.
        drawer.getMenu().performIdentifierAction(R.id.nav_entries, 0);
        return nextStarted(home, TimesheetActivity.class);
    }

    @Test
    public void allRecordsFromTheDrawerOfferOvertimeSettingsAndAWeekRowShowsItsSummary() throws Exception {
        TimesheetActivity activity = timesheet(allRecordsFromTheDrawer());
        assertEquals(activity.getString(R.string.saved_times), activity.getTitle().toString());
        // This view offers overtime setup through a snackbar whose action opens Settings.
        click(snackbarAction(activity.getWindow().getDecorView(), activity.getString(R.string.setupOvertime)));
        nextStarted(activity, SettingsActivity.class);

        RecyclerView days = page(activity, 0);
        // There are six working days across both projects, with Beta's on the 17th first.
        assertEquals(6, days.getAdapter().getItemCount());
        assertEquals("Beta", text(days, 0, R.id.projectName));
        RecyclerView weeks = page(activity, 1);
        // The later week comes first with 6h. The earlier week has 7h and earns 150.
        assertEquals(hours(6), text(weeks, 0, R.id.value_label));
        assertEquals(hours(7), text(weeks, 1, R.id.value_label));
        assertEquals(MoneyFormat.formatMoney(150), text(weeks, 1, R.id.row_footer));

        // The later week's row opens its times, and with all records the summary is shown.
        click(row(weeks, 0));
        TimesActivity times = Robolectric.buildActivity(TimesActivity.class, nextStarted(activity, TimesActivity.class)).setup().get();
        assertEquals(View.VISIBLE, times.summarySection.getVisibility());
        // The summary gives 6h, and alpha16 (80) plus beta17 (60) is 140.
        assertEquals(hours(6), times.totalTimeLabel.getText().toString());
        assertEquals(MoneyFormat.formatMoney(140), times.netEarningsLabel.getText().toString());
    }

    @Test
    public void exportsOfAllRecordsCarryTheOvertimeTotalsAndDayExportsNoTotals() throws Exception {
        TimesheetActivity activity = timesheet(allRecordsFromTheDrawer());
        page(activity, 1);
        AlertDialog generated = export(activity);
        // The title confirms that this is the generated-report dialog and not the failure dialog.
        assertEquals(activity.getString(R.string.alert_title_report_generated), ((TextView) generated.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        File file = activity.getCacheDir().listFiles((dir, name) -> name.startsWith("Timesheet_"))[0];
        List<String[]> csv = new CSVReader(new FileReader(file)).readAll();
        // header, 6 entries and a summary after each of the two weeks
        assertEquals(9, csv.size());
        // the earlier week first
        assertEquals(activity.getString(R.string.earnings_inc_overtime) + ":", csv.get(5)[9]);
        // Row 5 sums the earlier week (150) and row 8 the later week (140); column 9 holds the
        // label and column 10 the amount.
        assertEquals(MoneyFormat.formatMoney(150), csv.get(5)[10]);
        assertEquals(MoneyFormat.formatMoney(140), csv.get(8)[10]);
        // Only one dialog is shown, the one offering the file.
        assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());

        // After dismissing, the same file is read again from the days page, so the second export
        // has overwritten it.
        generated.dismiss();
        page(activity, 0);
        export(activity);
        csv = new CSVReader(new FileReader(file)).readAll();
        // A days export has the header and six entries, with no weekly totals: 7 rows.
        assertEquals(7, csv.size());
    }

    /** Fills the editor with a time on a day of January 2024 and saves it. */
    static BlockDetailsActivity addTime(Intent intent, int day, int from, int to) {
        // The editor is opened from the intent the screen started for a result. Start and end are
        // set to the same day, and the times are whole hours.
        BlockDetailsActivity editor = editor(intent).get();
        Calendar date = Calendar.getInstance();
        date.setTime(at(day, 0));
        pickDate(editor.startDate, date);
        pickDate(editor.endDate, date);
        pickTime(editor.startTime, from, 0);
        pickTime(editor.endTime, to, 0);
        click(editor.findViewById(R.id.save_button));
        return editor;
    }

    @Test
    public void theTimesheetMenuAddsATimeThatThePagesShowAndOpensSettingsAndFeedback() throws Exception {
        TimesheetActivity activity = timesheet(projectTimesheet("Beta"));
        shadowOf(activity).clickMenuItem(R.id.add_time);
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        // An entry added from a project's timesheet gets that project.
        assertEquals("Beta", addTime(add.intent, 18, 9, 10).block.getProject());
        waitFor(() -> TimesheetCache.pendingTask == null && AppHelpers.progressDialog == null);
        // The 18th falls in the later week: 2h from beta17 plus the new 1h is 3h.
        assertEquals(hours(3), text(page(activity, 1), 0, R.id.value_label));

        shadowOf(activity).clickMenuItem(R.id.settings);
        nextStarted(activity, SettingsActivity.class);
        shadowOf(activity).clickMenuItem(R.id.feedback_help);
        // Feedback starts a chooser, and the intent it wraps is a SENDTO mail intent.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    }

    @Test
    public void aTimeAddedFromTheTimesListJoinsIt() throws Exception {
        Intent intent = new Intent(App.context, TimesActivity.class)
                .putExtra("block-list-key", new ArrayList<>(Arrays.asList(beta10.getId())))
                .putExtra("project-key", "Beta");
        ActivityController<TimesActivity> controller = Robolectric.buildActivity(TimesActivity.class, intent).setup();
        TimesActivity times = controller.get();
        shadowOf(times).clickMenuItem(R.id.add_time);
        ShadowActivity.IntentForResult add = shadowOf(times).getNextStartedActivityForResult();
        // The list is paused while the editor is in front, and it is resumed after the result
        // arrives.
        controller.pause();
        // The new time is 2h on the 11th, which is later than beta10 on the 10th.
        BlockDetailsActivity editor = addTime(add.intent, 11, 14, 16);
        shadowOf(times).receiveResult(add.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        controller.resume();

        RecyclerView list = times.findViewById(R.id.card_recycler);
        // The new entry is added to the list's ids, so the list grows to two rows with the new one
        // first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(hours(2), text(list, 0, R.id.hours));
    }

    @Test
    public void withoutEntriesTheListShowsItsPlaceholder() throws Exception {
        // Both the list and its live data are emptied, so the screen sees no entries from its
        // first observation.
        BlockRepository.blocks = new ArrayList<>();
        BlockRepository.blocksLiveData.setValue(BlockRepository.blocks);
        TimesheetListActivity list = Robolectric.buildActivity(TimesheetListActivity.class).setup().get();
        // The placeholder field stays null until the screen sets it up, so the wait also checks
        // for it.
        waitFor(() -> list.emptyStatePlaceholder != null && TimesheetCache.saveTask == null);
        assertEquals(View.VISIBLE, list.emptyStatePlaceholder.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.timesheet_list).getVisibility());
    }

    @Test
    public void withoutUnclassifiedEntriesTheListStartsWithTheRecentProjects() throws Exception {
        // With loose11 gone there is no unclassified row, so the list has six rows and begins with
        // the header.
        BlockRepository.deleteBlock(loose11);
        TimesheetListActivity list = Robolectric.buildActivity(TimesheetListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.timesheet_list);
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
        assertEquals(list.getString(R.string.section_recent_projects), text(rows, 0, R.id.row_title));
        assertEquals("Beta", text(rows, 1, R.id.row_title));
        // Row 3 is the other-projects header, after the header and the two recent projects.
        assertEquals(list.getString(R.string.section_other_projects), text(rows, 3, R.id.row_title));
        // A project row in the other-projects section opens its own title as the project.
        click(row(rows, 5).findViewById(R.id.row_background));
        assertEquals(text(rows, 5, R.id.row_title), nextStarted(list, TimesheetActivity.class).getStringExtra("project-key"));
    }

    @Test
    public void anExportWhoseFileCannotBeWrittenShowsTheFailure() throws Exception {
        TimesheetActivity activity = timesheet(projectTimesheet("Alpha"));
        // a folder that cannot be replaced stands where the file goes
        File dir = activity.getCacheDir();
        // Every short month name is tried with every day from 1 to 31, so the file's path is taken
        // by a non-empty folder whatever date the name uses.
        for (String month : new java.text.DateFormatSymbols().getShortMonths()) {
            for (int day = 1; day <= 31; day++) new File(dir, "Timesheet_" + month + "_" + day + ".csv/x").mkdirs();
        }
        AlertDialog failure = export(activity);
        assertEquals(activity.getString(R.string.failed_timesheet), ((TextView) failure.findViewById(android.R.id.message)).getText().toString());
        // The failure dialog's negative button closes the timesheet.
        click(failure.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTimesheetOpenedWithoutAProjectShowsTheFailure() throws Exception {
        // Without "project-key", the screen shows the failure dialog instead of pages.
        TimesheetActivity activity = timesheet(new Intent(App.context, TimesheetActivity.class).putExtra("id-key", "report-id"));
        AlertDialog failure = latestDialog(AlertDialog.class);
        assertEquals(activity.getString(R.string.timesheet_fail_body), ((TextView) failure.findViewById(android.R.id.message)).getText().toString());
    }
}
