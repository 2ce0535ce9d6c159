/*
 * Holds the signed-in user's time blocks in one static list, ordered newest first, and keeps it in
 * step with Firestore and with blocksLiveData observers. fetchBlocks loads the list while
 * blocksLoaded is false, through a chain of tasks. The chain waits for the user, queries the
 * non-deleted blocks by start descending, fills the list in BlockFetchSuccessHandler and then
 * clears pendingFetch. Saves and deletes change the local list first, publish it, and then write
 * the document. A delete only flags the document as deleted, and the fetch query filters those
 * out.
 */
package app.account;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.privelio.timetracker.App;
import co.privelio.timetracker.model.Block;
import co.privelio.timetracker.model.User;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import app.data.format.InitialValueLiveData;
import app.data.format.PayPeriods;
import app.data.format.Prefs;
import app.data.tracking.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlockRepository {
    /**
     * A single worker thread, so the fetch steps and save callbacks queued here run one at a time,
     * in the order they were submitted.
     */
    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(1);
    /**
     * Shared list, kept newest start first by the fetch query and by sortBlocks;
     * BlockFetchSuccessHandler puts a new instance here after each non-empty fetch.
     */
    public static ArrayList<Block> blocks = new ArrayList<>();
    public static InitialValueLiveData<ArrayList<Block>> blocksLiveData = new InitialValueLiveData<>(blocks);
    public static boolean blocksLoaded = false;
    /**
     * The fetch in flight, shared by callers that arrive while it runs; it is cleared when the
     * chain ends or when the user step fails.
     */
    public static Task<ArrayList<Block>> pendingFetch = null;

    public static void deleteBlock(Block block) {
        // Blocks without a user id are left alone, both in the list and in the database; setValue
        // is the main-thread form of the LiveData update.
        if (block.getUser_id() != null) {
            blocks.remove(block);
            blocksLiveData.setValue(blocks);
            // The document is kept but flagged as deleted, and the fetchBlocks query excludes it
            // by requiring deleted == false.
            DatabaseUtil.instance.updateDocumentField(DatabaseUtil.Collection.BLOCK, block.getId(), "deleted", Boolean.TRUE);
        }
    }

    public static MutableLiveData<ArrayList<Block>> getBlocksLiveData() {
        // The first call starts a fetch; observers see the current list now and the loaded list
        // once it is posted.
        if (!blocksLoaded) {
            fetchBlocks();
        }
        return blocksLiveData;
    }

    public static ArrayList<Block> getBlocksForProject(String project) {
        ArrayList<Block> projectBlocks = new ArrayList<>();
        // The all-records name returns the shared list itself, not a copy; other names get a new
        // list filtered by exact, case-sensitive project match.
        if (project.equals("*-all-records")) {
            return blocks;
        }
        Iterator<Block> it = blocks.iterator();
        while (it.hasNext()) {
            Block block = it.next();
            if (block.getProject().equals(project)) {
                projectBlocks.add(block);
            }
        }
        return projectBlocks;
    }

    // Loads the signed-in user's blocks once the user is known
    public abstract static class Fetcher implements SuccessContinuation {
    }

    public static synchronized Task<ArrayList<Block>> fetchBlocks() {
        Task<ArrayList<Block>> task;
        synchronized (BlockRepository.class) {
            // Three cases: join the fetch in flight, answer at once from the loaded list, or start
            // a new chain and keep it as pendingFetch.
            if (pendingFetch != null) {
                task = pendingFetch;
            } else if (blocksLoaded) {
                task = AppUtils.forResult(blocks);
            } else {
                // Runs on EXECUTOR once the user task succeeds; a null user becomes a
                // UserNotFoundException, which fails the whole chain.
                pendingFetch = AuthManager.instance.getUser().onSuccessTask(EXECUTOR, new Fetcher() {
                    @Override
                    @NonNull
                    public Task then(@Nullable Object result) {
                        try {
                            User user = (User) result;
                            if (user == null) {
                                throw new UserNotFoundException();
                            }
                            DatabaseUtil dbUtil = DatabaseUtil.instance;
                            String userId = user.getId();
                            // Ordering by start descending gives the newest-first list that
                            // loadCurrentPeriodEarnings relies on to stop early.
                            Query query = dbUtil.firestore.collection("block").whereEqualTo("user_id", userId)
                                    .whereEqualTo("deleted", Boolean.FALSE).orderBy("start", Query.Direction.DESCENDING);
                            Task<QuerySnapshot> snapshotTask = query.get();
                            QueryFailureListener failureListener = new QueryFailureListener(dbUtil);
                            // Query failures go to the database helper on the main thread, while
                            // the parse step and its failure log run on EXECUTOR.
                            snapshotTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener);
                            Task blocksTask = snapshotTask.onSuccessTask(EXECUTOR, new BlockFetchSuccessHandler(this));
                            blocksTask.addOnFailureListener(EXECUTOR, new BlockFetchFailureListener(this));
                            // continueWith runs whether parsing succeeded or failed, so in both
                            // cases pendingFetch is cleared and the cached list is returned.
                            return blocksTask.continueWith(new BlockFetchContinuation(this));
                        } catch (Throwable thrown) {
                            throw rethrow(thrown);
                        }
                    }

                    // Lets a checked exception escape a method that does not declare it
                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exc) {
                        FirebaseCrashlytics.getInstance().recordException(exc);
                        BlockRepository.pendingFetch = null;
                    }
                });
                // pendingFetch holds the chain's task itself, because addOnFailureListener returns
                // the task it was added to.
                task = pendingFetch;
            }
        }
        return task;
    }

    public static void loadCurrentPeriodEarnings(int retries) {
        // Retries start at 0, so up to 11 passes run before the method gives up with a report.
        if (retries > 10) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("ConcurrentModificationException - More than 10 retry in loadCurrentPeriodEarnings"));
            return;
        }
        ArrayList<Block> recentBlocks = new ArrayList<>();
        Date now = new Date();
        Calendar twoWeeksAgo = Calendar.getInstance();
        twoWeeksAgo.setTime(now);
        twoWeeksAgo.add(Calendar.WEEK_OF_YEAR, -2);
        long time = now.getTime();
        Calendar previousPeriodStart = Calendar.getInstance();
        previousPeriodStart.setTimeInMillis(PayPeriods.getPayPeriod(time).startMillis);
        previousPeriodStart.add(PayPeriods.periodUnit, PayPeriods.periodLength * -1);
        // The cutoff is the earlier of the two dates, so both windows are covered. For example, if
        // the current period started on day 94 and is 14 days long, the previous period starts on
        // day 80; on day 100, two weeks back is day 86, and the cutoff is day 80.
        long min = Math.min(previousPeriodStart.getTimeInMillis(), twoWeeksAgo.getTimeInMillis());
        try {
            // Blocks are sorted newest first, so stop at the first one older than the cutoff
            for (Block block : blocks) {
                // A block without a start is reported and skipped, not treated as the end of the
                // scan.
                if (block.getStart() == null) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Encountered block with null start time. Block id: " + block.getId()));
                    continue;
                }
                if (block.getStart().getTime() > min) {
                    recentBlocks.add(block);
                    continue;
                }
                break;
            }
        } catch (ConcurrentModificationException e) {
            loadCurrentPeriodEarnings(retries + 1);
            return;
        }
        // Only the recent blocks are summed here, while BlockAggregationTask passes the whole
        // list.
        StatsCache.instance.computeTotals(recentBlocks);
    }

    /**
     * Builds an unsaved block that starts and ends now, with the account's default rate and
     * project and the stored tax defaults. Tax falls back to 0 and taxable to false when prefs is
     * null. The document id is made up front, and since dirty is false, saveBlock ignores the
     * block until getDirty returns true.
     */
    public static Block createBlock(String trackType) {
        Block block = new Block();
        Date date = new Date();
        block.setStart(date);
        block.setEnd(date);
        block.setClassifiedTwo(Boolean.TRUE);
        AuthManager authManager = AuthManager.instance;
        block.setHourly_rate(authManager.getDefaultHourlyRate());
        block.setProject(authManager.getDefaultProject());
        SharedPreferences taxPrefs = Prefs.getInstance(App.context).prefs;
        block.setTax(taxPrefs != null ? taxPrefs.getFloat("default_tax_rate", 0.0F) : 0.0);
        SharedPreferences taxablePrefs = Prefs.getInstance(App.context).prefs;
        block.setTaxable(taxablePrefs != null ? taxablePrefs.getBoolean("default_taxable", false) : false);
        block.setTrackType(trackType);
        block.setId(DatabaseUtil.instance.generateDocumentId(DatabaseUtil.Collection.BLOCK));
        block.setDirty(false);
        return block;
    }

    public static void saveBlock(Block block) {
        if (block != null) {
            // Only dirty, non-null blocks are saved, and saved() is called before the list or the
            // database is touched.
            if (block.getDirty()) {
                block.saved();
                int index = -1;
                int position = 0;
                // Linear search by id, ignoring case; a match is replaced at its position, and
                // otherwise the block goes to the front.
                while (true) {
                    if (position >= blocks.size()) {
                        break;
                    } else if (blocks.get(position).getId().equalsIgnoreCase(block.getId())) {
                        index = position;
                        break;
                    } else {
                        position++;
                    }
                }
                if (index >= 0) {
                    blocks.remove(index);
                    blocks.add(index, block);
                } else {
                    blocks.add(0, block);
                }
                // Re-sorting restores newest-first order after an insert or a changed start time.
                sortBlocks(blocks, 0);
                blocksLiveData.setValue(blocks);
                // A block with no user id waits for the user task; BlockSaveSuccessListener then
                // sets the id and writes the document on EXECUTOR.
                if (block.getUser_id() == null) {
                    AuthManager.instance.getUser().addOnSuccessListener(EXECUTOR, new BlockSaveSuccessListener(block));
                } else {
                    DatabaseUtil.instance.setDocument(DatabaseUtil.Collection.BLOCK, block.getId(), block);
                }
            }
        }
    }

    /**
     * Sorts in place, newest start first; a ConcurrentModificationException restarts the whole
     * sort, for up to 11 tries in all before it is reported.
     */
    public static void sortBlocks(List<Block> list, int retries) {
        if (retries > 10) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("ConcurrentModificationException - More than 10 retry in sortBlocks"));
            return;
        }
        try {
            // Newest start first; blocks without a start go last
            Collections.sort(list, new Comparator<Block>() {
                @Override
                public int compare(Block block, Block other) {
                    Date start = block.getStart();
                    // Two blocks without a start compare as 0.
                    int result = other.getStart() == null ? 0 : 1;
                    if (start != null) {
                        if (other.getStart() != null) {
                            // Example: 10:00 against 09:00 is not before it, and 09:00 is before
                            // 10:00, so the code falls through to -1 and 10:00 sorts first; equal
                            // starts return 0, and a null start against a set one returns 1.
                            if (block.getStart().before(other.getStart())) {
                                return result;
                            }
                            if (!other.getStart().before(block.getStart())) {
                                return 0;
                            }
                        }
                        result = -1;
                    }
                    return result;
                }
            });
        } catch (ConcurrentModificationException e) {
            sortBlocks(list, retries + 1);
        }
    }
}
