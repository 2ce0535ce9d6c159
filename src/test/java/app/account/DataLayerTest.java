/*
 * Tests the data layer under Robolectric: the user that auth signs in and keeps across a restart,
 * blocks saved, reloaded and deleted, timesheets built per project from the blocks, and day, week
 * and pay-period stats with overtime. AuthManager, BlockRepository, TimesheetCache, DatabaseUtil,
 * StatsCache and PayPeriods keep their state in static fields, and earlier tests can leave values
 * or background tasks in them. Each test therefore resets the fields it depends on before acting.
 * It then blocks on the returned Task or polls with waitFor until the background work has
 * finished, and only then asserts. The blocks fall on fixed days of January 2024, so every
 * expected hour and amount can be checked by hand.
 */
package app.account;

import static app.TestTasks.await;
import static app.TestTasks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.StartedApp;
import app.TestTasks;
import app.data.format.PayPeriods;
import app.data.format.Prefs;
import app.stats.ProjectTotals;
import co.privelio.timetracker.App;
import co.privelio.timetracker.model.Block;
import co.privelio.timetracker.model.User;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * clear() drops the current moment's minutes, seconds and milliseconds, so block lengths come
     * out as whole hours; at(8, 9) to at(8, 12) is exactly 3 h.
     */
    private static Date at(int day, int hour) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2024, Calendar.JANUARY, day, hour, 0, 0);
        return cal.getTime();
    }

    /**
     * Returns an unsaved manual block within one day at 20 an hour, so its pay is hours × 20;
     * block("Acme", 8, 9, 12) is 3 h worth 60.
     */
    private static Block block(String project, int day, int startHour, int endHour) {
        Block block = BlockRepository.createBlock("manual");
        block.setProject(project);
        block.setHourly_rate(20.0);
        block.setStart(at(day, startHour));
        block.setEnd(at(day, endHour));
        return block;
    }

    /**
     * authReady is awaited first because getUser depends on auth having started; await then blocks
     * until the user Task completes.
     */
    private static User signedInUser() throws Exception {
        StartedApp.authReady();
        return await(AuthManager.instance.getUser());
    }

    @Test
    public void firstStartSignsInAnonymouslyAndARestartKeepsTheUser() throws Exception {
        User user = signedInUser();
        assertTrue(AuthManager.instance.isAnonymous());

        // A restart forgets what was held in memory
        AuthManager.currentUser = null;
        // Clearing the static fields and building a new AuthManager mimics a fresh process; the
        // constructor sets authInitialized again once auth reports, which waitFor polls.
        AuthManager.firebaseUser = null;
        AuthManager.authInitialized = false;
        AuthManager restarted = new AuthManager();
        waitFor(() -> AuthManager.authInitialized);
        // The same id after the restart shows the user was restored rather than created anew.
        assertEquals(user.getId(), await(restarted.getUser()).getId());

        // Auth lost the user whose id is still stored: after one wait, a new user is signed in
        App.context.getSharedPreferences("DBPrefs", Context.MODE_PRIVATE).edit().putString("user_id", user.getId()).commit();
        // With the id still stored but auth signed out and the Google account forgotten, nothing
        // can restore the old user.
        Accounts.forgetGoogleAccount();
        FirebaseAuth.getInstance().signOut();
        // The sign-out reaches AuthManager through auth's listener, so firebaseUser is polled;
        // currentUser is cleared so getUser cannot return its cached user.
        waitFor(() -> AuthManager.firebaseUser == null);
        AuthManager.currentUser = null;
        assertNotEquals(user.getId(), await(restarted.getUser()).getId());
    }

    @Test
    public void savedBlocksComeBackNewestFirstAndDeletedOnesAreGone() throws Exception {
        String userId = signedInUser().getId();
        Block older = block("Acme", 8, 9, 12);
        Block newer = block("Acme", 9, 9, 12);
        BlockRepository.saveBlock(older);
        BlockRepository.saveBlock(newer);
        // saveBlock sets user_id asynchronously, so both blocks are waited on before the reload.
        waitFor(() -> older.getUser_id() != null && newer.getUser_id() != null);
        assertEquals(userId, older.getUser_id());

        TestTasks.reloadBlocks();
        ArrayList<Block> loaded = BlockRepository.blocks;
        assertTrue(loaded.indexOf(newer) >= 0);
        // The order is by start, newest first: 9 January must come before 8 January.
        assertTrue(loaded.indexOf(newer) < loaded.indexOf(older));
        assertTrue(new HashSet<>(loaded).contains(newer));
        // 9:00 to 12:00 reloads as 3.0 decimal hours.
        assertEquals(3.0, loaded.get(loaded.indexOf(older)).decimalLength(), 0.0001);

        // A reload after the delete shows the removal reached storage, not just the in-memory
        // list.
        BlockRepository.deleteBlock(older);
        TestTasks.reloadBlocks();
        assertFalse(BlockRepository.blocks.contains(older));
        assertTrue(BlockRepository.blocks.contains(newer));
    }

    @Test
    public void timesheetsAreKeptOnePerProjectWithTheirTotals() throws Exception {
        signedInUser();
        BlockRepository.saveBlock(block("Timesheet project", 10, 9, 11));
        BlockRepository.saveBlock(block("Timesheet project", 11, 9, 12));
        // an entry in this week's number of last year
        Block lastYear = block("Last year", 1, 9, 11);
        // A clone of PayPeriods.calendar numbers weeks by the app's first-day settings without
        // changing the shared calendar.
        Calendar week = (Calendar) PayPeriods.calendar.clone();
        week.setTimeInMillis(System.currentTimeMillis());
        int thisWeek = week.get(Calendar.WEEK_OF_YEAR);
        // After going back a year, the week number is set again, so the date keeps this week's
        // number in the year before.
        week.add(Calendar.YEAR, -1);
        week.set(Calendar.WEEK_OF_YEAR, thisWeek);
        lastYear.setStart(week.getTime());
        lastYear.setEnd(new Date(week.getTimeInMillis() + 7200000));
        BlockRepository.saveBlock(lastYear);
        // a save of an earlier test's may still run, and its batch may have lost its reset
        waitFor(() -> TimesheetCache.saveTask == null);
        // A null batch and an empty map make saveTimesheets rebuild every project's timesheet from
        // the blocks and start a new batch.
        DatabaseUtil.instance.batch = null;
        TimesheetCache.timesheetsByProject = new HashMap<>();
        TimesheetCache.saveTimesheets();
        // The save is done only when the task is cleared and the batch has been reset after its
        // commit.
        waitFor(() -> TimesheetCache.saveTask == null && DatabaseUtil.instance.batch == null);

        ProjectTotals totals = TimesheetCache.projectTotals.get("Timesheet project");
        assertEquals(2, totals.count);
        assertEquals(5.0, totals.hours, 0.0001);
        assertEquals(100.0, totals.amount, 0.0001);
        // An entry in the same week number of another year does not count towards this week's
        // hours.
        assertEquals(0.0, TimesheetCache.projectTotals.get("Last year").weekHours, 0.0001);

        // a timesheet saved again before the last commit's reset has come gets a batch of its own
        for (int save = 0; save < 2; save++) {
            while (TimesheetCache.saveTask != null) Thread.sleep(5);
            // Removing the project's timesheet before each save makes saveTimesheets write it
            // again; the second save can start before the first commit's batch reset.
            TimesheetCache.timesheetsByProject.remove("Timesheet project");
            TimesheetCache.saveTimesheets();
        }
        // the main looper, where the reset comes, is left waiting meanwhile
        Callable<Boolean> written = () -> TimesheetCache.timesheetsByProject.containsKey("Timesheet project") && DatabaseUtil.instance.firestore
                .collection("report").document(TimesheetCache.timesheetsByProject.get("Timesheet project").getId()).get().getResult().exists();
        // Plain sleeps are used instead of waitFor, so the main looper stays idle; the loop gives
        // up after 10 s and the assertion then reports the failure.
        for (long end = System.currentTimeMillis() + 10000; !written.call() && System.currentTimeMillis() < end; ) Thread.sleep(5);
        assertTrue(written.call());

        // Resetting loaded, loadTask and the map makes loadTimesheets read the timesheets from
        // storage instead of reusing the cached task.
        TimesheetCache.loaded = false;
        TimesheetCache.loadTask = null;
        TimesheetCache.timesheetsByProject = new HashMap<>();
        await(TimesheetCache.loadTimesheets());
        // the load starts a save that goes on changing the timesheets
        waitFor(() -> TimesheetCache.saveTask == null && DatabaseUtil.instance.batch == null);
        // The project name survived the round trip through storage.
        assertEquals("Timesheet project", TimesheetCache.timesheetsByProject.get("Timesheet project").getProject());
    }

    @Test
    public void statsAddUpDaysWeeksAndPayPeriodsWithOvertime() {
        Prefs prefs = Prefs.getInstance(App.context);
        // Unit 1 is a week, as PayPeriodsTest's weekly case shows, so each pay period is one week
        // from Monday 8 January 2024.
        prefs.putLong("payperiod.length.value", 1);
        prefs.putLong("payperiod.length.unit", 1);
        prefs.putString("payperiod.startdate", "2024-1-8");
        PayPeriods.loadPayPeriodConfig();
        // A Monday first day keeps the Monday to Saturday blocks in one week.
        PayPeriods.calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Overtime settings: 1.5× after 40 h a week, 1.5× after 8 h a day and 2× after 12 h a day.
        App.context.getSharedPreferences("earnings-prefs", Context.MODE_PRIVATE).edit()
                .putFloat("weekly_overtime_t", 40).putFloat("weekly_overtime_m", 1.5f)
                .putFloat("daily_overtime_t1", 8).putFloat("daily_overtime_m1", 1.5f)
                .putFloat("daily_overtime_t2", 12).putFloat("daily_overtime_m2", 2f).commit();

        // Monday 13 h, Tuesday to Friday 10 h each, Saturday 6 h, all at 20 an hour
        ArrayList<Block> blocks = new ArrayList<>();
        // 7:00 to 20:00 is 13 h.
        blocks.add(block("Stats", 8, 7, 20));
        for (int day = 9; day <= 12; day++) {
            blocks.add(block("Stats", day, 8, 18));
        }
        blocks.add(block("Stats", 13, 8, 14));
        // Setting the list directly lets refresh compute from these blocks alone, with no storage
        // involved.
        BlockRepository.blocks = blocks;
        StatsCache stats = StatsCache.instance;
        stats.refresh(App.context);
        assertTrue(stats.isOvertimeOn());

        StatsCache.PeriodTotals monday = stats.weekStats.get(PayPeriods.getWeekKey(at(8, 7).getTime()))
                .dayStats.get(PayPeriods.getDayKey(at(8, 7).getTime()));
        assertEquals(13, monday.hours, 0.0001);
        // Daily overtime is 13 − 8 = 5 h.
        assertEquals(5, monday.dailyOvertime, 0.0001);
        // 4 h at half extra and 1 h at double
        assertEquals(60, monday.overtimePay, 0.0001);

        StatsCache.PeriodTotals week = stats.weekStats.get(PayPeriods.getWeekKey(at(10, 8).getTime()));
        // 13 + 4 × 10 + 6 = 59 h.
        assertEquals(59, week.hours, 0.0001);
        // Monday's 5 h plus 2 h on each of the four following days: 5 + 8 = 13 h.
        assertEquals(13, week.dailyOvertime, 0.0001);
        // 8 regular hours a day reach 40 on Friday, so Saturday's 6 h are weekly overtime
        assertEquals(6, week.weeklyOvertime, 0.0001);
        // Base earnings pay every hour at 20, overtime included; overtimePay holds only the
        // premium.
        assertEquals(59 * 20, week.earnings, 0.0001);
        // Monday 60, then Tuesday to Friday 2 h × 10 extra each (4 × 20), then Saturday's weekly 6
        // h × 10 extra (60): 200 in all.
        assertEquals(60 + 4 * 20 + 60, week.overtimePay, 0.0001);
        assertEquals(week.earnings + week.overtimePay, week.earningsIncOvertime, 0.0001);

        // With weekly periods starting 8 January, 10 January's period covers the same days as its
        // week, so its totals match.
        StatsCache.PeriodTotals period = stats.periodStats.get(PayPeriods.getPeriodCount(at(10, 8).getTime()));
        assertEquals(week.hours, period.hours, 0.0001);
        assertEquals(week.overtimePay, period.overtimePay, 0.0001);
    }
}
