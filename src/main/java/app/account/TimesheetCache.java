/*
 * Keeps process-wide static caches of the signed-in user's timesheets and of per-project totals
 * derived from tracked blocks. loadTimesheets queries the user's non-deleted "report" documents
 * and hands the results to separate handlers. saveTimesheets rebuilds projectTotals and
 * timesheetsByProject from BlockRepository's blocks, queues a write for each project that has no
 * timesheet yet, posts the list to timesheetsLive and commits the writes. Both chains run on the
 * single-thread saveExecutor, and the loadTask and saveTask fields make overlapping calls share or
 * skip work, while readers return empty or null results during a save.
 */
package app.account;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import app.data.tracking.AppUtils;
import app.data.format.InitialValueLiveData;
import app.data.format.PayPeriods;
import app.stats.DayBucket;
import app.stats.ProjectTotals;

import co.privelio.timetracker.model.Block;
import co.privelio.timetracker.model.Timesheet;
import co.privelio.timetracker.model.User;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TimesheetCache {
    static public int currentWeek;
    /**
     * One thread, so the load and save continuations and the accumulate calls made by a save run
     * one after another, never in parallel.
     */
    static public final ExecutorService saveExecutor = Executors.newFixedThreadPool(1);
    /**
     * Rebuilt from scratch by each save, keyed by project name, with blocks lacking a project
     * under "~unclassified"; null until a save first gets past its checks.
     */
    static public HashMap<String, ProjectTotals> projectTotals;
    /**
     * Maps the project name as stored on the blocks, untrimmed, to its timesheet; each save drops
     * projects that no longer have any blocks.
     */
    static public HashMap<String, Timesheet> timesheetsByProject = new HashMap<>();
    static public ArrayList<SparseArray<DayBucket>> periodBuckets;
    static public InitialValueLiveData<ArrayList<Timesheet>> timesheetsLive = new InitialValueLiveData<>(new ArrayList<>());
    static public boolean loaded = false;
    /**
     * Non-null while a save is running; it stops a second save from starting and makes the readers
     * return empty results.
     */
    static public Task<Void> saveTask = null;
    /**
     * The in-flight load, handed to repeat callers so only one query runs at a time; cleared when
     * that load finishes.
     */
    static public Task<Void> loadTask = null;
    static public Task<Void> pendingTask;

    static public List<Timesheet> getRecentTimesheets() {
        if (projectTotals == null) return new ArrayList<>();
        if (saveTask != null) return new ArrayList<>();

        ArrayList<ProjectTotals> totals = new ArrayList<>(projectTotals.values());
        // Sort descending
        Collections.sort(totals, new Comparator<ProjectTotals>() {
            // Orders later lastStart first: starts on Mon, Fri and Wed sort as Fri, Wed, Mon.
            @Override public int compare(ProjectTotals a, ProjectTotals b) {
                if (a.lastStart.before(b.lastStart)) return 1;
                if (b.lastStart.before(a.lastStart)) return -1;
                return 0;
            }
        });

        ArrayList<Timesheet> recents = new ArrayList<>();
        int count = 0; for (ProjectTotals pt : totals) {
            if (count >= 3) break;
            // Skipped without counting, so the unclassified bucket never takes one of the three
            // slots.
            if (pt.name.equalsIgnoreCase("~unclassified")) continue;
            recents.add(timesheetsByProject.get(pt.name));
            count++;
        }
        return recents;
    }

    /**
     * Starts a load when nothing has loaded yet and returns the shared live list at once, which
     * starts out as an empty list.
     */
    static public MutableLiveData<ArrayList<Timesheet>> observeTimesheets() {
        if (!loaded) {
            loadTimesheets();
        }
        return timesheetsLive;
    }

    /**
     * Totals for blocks with an empty project name, or null before the first save or while one is
     * running.
     */
    static public ProjectTotals getUnclassifiedTotals() {
        if (projectTotals == null) return null;
        if (saveTask != null) return null;

        return projectTotals.get("~unclassified");
    }

    // Loads the signed-in user's timesheets once the user is known
    public abstract static class Fetcher implements SuccessContinuation {
    }

    /**
     * Synchronized so two callers cannot both see loadTask as null and start two queries.
     */
    static public synchronized Task<Void> loadTimesheets() {
        if (loadTask != null) return loadTask;
        if (loaded) return AppUtils.forResult(null);

        return loadTask = AuthManager.instance.getUser()
            .onSuccessTask(saveExecutor, new Fetcher() {
                @NonNull
                @Override public Task then(@Nullable Object result) throws UserNotFoundException {
                    User user = (User) result;
                    // A null user fails the load with UserNotFoundException instead of querying
                    // with no id.
                    if (user == null) {
                        throw new UserNotFoundException();
                    }
                    // Database load
                    DatabaseUtil db = DatabaseUtil.instance;
                    String userId = user.getId();
                    Task<QuerySnapshot> reportsTask = db.firestore.collection("report").whereEqualTo("user_id", userId).whereEqualTo("deleted", Boolean.FALSE).get();
                    // Query failures go to TimesheetErrorHandler on the main thread; results are
                    // handled on saveExecutor by TimesheetSuccessHandler, whose own failures reach
                    // TimesheetFailureListener.
                    reportsTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, new TimesheetErrorHandler(db));
                    Task reportsLoadTask = reportsTask.onSuccessTask(saveExecutor, new TimesheetSuccessHandler(this));
                    reportsLoadTask.addOnFailureListener(saveExecutor, new TimesheetFailureListener(this));
                    return reportsLoadTask;
            }})
            .continueWithTask(new Continuation() {
                @Override
                public Object then(@NonNull Task task) {
                    // Runs whether the load succeeded or failed, so a later call can start a new
                    // load; returning the same task keeps its outcome for the caller.
                    loadTask = null;
                    return task;
                }
            });
    }

    static synchronized public void saveTimesheets() {
        // A save already in progress absorbs this call; it is not queued to run again afterwards.
        if (saveTask != null) return;

        saveTask = AuthManager.instance.getUser()
            .continueWithTask(saveExecutor, new Continuation() {
                @Override
                public Object then(@NonNull Task task) {
                    Date now = new Date();
                    // getWeekKey sets and reads the one shared PayPeriods.calendar straight away.
                    currentWeek = PayPeriods.getWeekKey(now.getTime());

                    // A failed user lookup fails the chain and leaves the totals and timesheets as
                    // they were.
                    if (!task.isSuccessful()) {
                        return AppUtils.forException(new Exception("User not logged in, can not save timesheets"));
                    }

                    User user = (User) task.getResult();

                    // Until the repository's live data holds a value the save fails and nothing is
                    // rebuilt.
                    List<Block> blocks = BlockRepository.getBlocksLiveData().getValue();
                    if (blocks == null) {
                        return AppUtils.forException(new Exception("Blocks not loaded yet, can not save timesheets yet"));
                    }

                    projectTotals = new HashMap<>();
                    // Starts with every known project; each project seen among the blocks is taken
                    // out, so what remains has no blocks and is dropped after the loop.
                    HashSet<String> toRemove = new HashSet<>(timesheetsByProject.keySet());

                    for (Block block : blocks) {
                        String projectName = block.getProject();
                        // Blocks with an empty project count toward "~unclassified" and never get
                        // a timesheet.
                        if (projectName.isEmpty()) {
                            accumulate("~unclassified", block);
                            continue;
                        }

                        if (!timesheetsByProject.containsKey(projectName)) {
                            // The map key stays untrimmed while the timesheet name is trimmed, so
                            // "Design " and "Design" get separate timesheets.
                            String tsName = block.getProject() == null ? "Untitled Project" : block.getProject().trim();
                            DatabaseUtil db = DatabaseUtil.instance;
                            String timesheetId = db.generateDocumentId(DatabaseUtil.Collection.TIMESHEET);
                            Timesheet ts = Timesheet.makeTimesheet(timesheetId, tsName, user.getId(), user.getName());
                            timesheetsByProject.put(projectName, ts);
                            // Lazily start the write batch that collects new timesheets
                            if (db.batch == null) {
                                db.batch = db.firestore.batch();
                            }
                            DocumentReference docRef = db.firestore.collection("report").document(timesheetId);
                            // Only newly created timesheets are written; existing ones are not
                            // rewritten by a save.
                            db.batch.set(docRef, ts);
                        } else {
                            toRemove.remove(projectName);
                        }

                        accumulate(projectName, block);
                    }

                    for (String key : toRemove) {
                        timesheetsByProject.remove(key);
                    }

                    // Cleared once the totals and map are rebuilt, before the commit, so readers
                    // can use them while the writes are still pending.
                    synchronized (TimesheetCache.class) { saveTask = null; }
                    // postValue because this runs on saveExecutor rather than the main thread; it
                    // posts a copy of the map's values.
                    timesheetsLive.postValue(new ArrayList<>(timesheetsByProject.values()));

                    DatabaseUtil db = DatabaseUtil.instance;
                    WriteBatch batch = db.batch;
                    // Taken off before its commit, so a save that starts meanwhile collects a batch
                    // of its own.
                    db.batch = null;
                    // A pass that created no timesheets has no batch and returns an
                    // already-successful task.
                    if (batch == null) {
                        return AppUtils.forResult(null);
                    }
                    // Commit the collected timesheet writes
                    Task commitTask = batch.commit();
                    commitTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new ResetListenerOnSuccess(db));
                    commitTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, new ResetListenerOnFailure(db));
                    return commitTask;

                }})
            .continueWith(saveExecutor, new Continuation() {
                @Override
                public Object then(@NonNull Task task) {
                    // Waits for saveTimesheets to return, so saveTask is set before it is cleared.
                    synchronized (TimesheetCache.class) { saveTask = null; }
                    // Returning null makes the final save task succeed even when the user check,
                    // block check or commit failed.
                    return null;
                }});
    }

    /**
     * Adds one block to its project's entry in projectTotals, creating the entry on first use;
     * projectTotals must be non-null and currentWeek set, as saveTimesheets arranges before
     * calling it.
     */
    static public void accumulate(String projectName, Block block) {
        ProjectTotals projectTotal;
        if (projectTotals.containsKey(projectName)) {
            projectTotal = projectTotals.get(projectName);
        } else {
            projectTotal = null;
        }
        if (projectTotal == null) {
            projectTotal = new ProjectTotals(projectName);
        }
        projectTotal.count++;
        // Only a positive hourly rate adds earnings: rate 20 and decimal length 1.5 add 30, while
        // rate 0 adds nothing though hours still grow.
        if (!(block.getHourly_rate() <= 0.0)) {
            projectTotal.amount += block.getHourly_rate() * block.decimalLength();
        }
        projectTotal.hours += block.decimalLength();

        // Keeps the latest block start, which getRecentTimesheets sorts by.
        if (projectTotal.lastStart == null ||
                projectTotal.lastStart.before(block.getStart())) {
            projectTotal.lastStart = block.getStart();
        }
        Date start = block.getStart();
        int blockWeek = PayPeriods.getWeekKey(start.getTime());
        // The week key, year and week, is compared against the currentWeek set by saveTimesheets.
        if (currentWeek == blockWeek) {
            projectTotal.weekHours += block.decimalLength();
        }
        // Needed for a new entry; for an existing one it stores the same object again.
        projectTotals.put(projectName, projectTotal);
    }
}
