/*
 * Sorts a list of blocks into three caller-supplied maps of DayBucket, keyed by pay period, week
 * and day of each block's start time. Blocks are kept when the project name is "*-all-records" or
 * when their project matches it, ignoring case. Blocks with no start are reported and passed to
 * BlockRepository.deleteBlock instead of being bucketed. In the all-records case, StatsCache then
 * computes totals over the whole list, and week and period buckets take their hours and earnings
 * from it.
 */
package app.account;

import android.util.SparseArray;

import app.data.format.PayPeriods;
import app.data.format.PeriodRange;
import app.stats.DayBucket;
import co.privelio.timetracker.model.Block;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

public final class BlockAggregationTask implements Callable {
    public final String projectName;
    public final ArrayList<Block> blocks;
    /**
     * Caller-owned maps that are filled in place, keyed by the PayPeriods period count, week key
     * and day key in that order.
     */
    public final SparseArray<DayBucket> blocksByPeriod;
    public final SparseArray<DayBucket> blocksByWeek;
    public final SparseArray<DayBucket> blocksByDay;

    public BlockAggregationTask(String projectName, ArrayList<Block> blocks, SparseArray<DayBucket> blocksByPeriod, SparseArray<DayBucket> blocksByWeek, SparseArray<DayBucket> blocksByDay) {
        this.projectName = projectName;
        this.blocks = blocks;
        this.blocksByPeriod = blocksByPeriod;
        this.blocksByWeek = blocksByWeek;
        this.blocksByDay = blocksByDay;
    }

    @Override
    public Object call() {
        // The "*-all-records" name matches every block and also turns on the totals pass below;
        // any other name is compared with each block's project ignoring case, so "Work" and "work"
        // fill the same buckets.
        boolean allRecords = "*-all-records".equals(this.projectName);
        for (Block block : blocks) {
            if (allRecords || block.getProject().equalsIgnoreCase(projectName)) {
                Date start = block.getStart();
                // A block without a start cannot be keyed, so it is reported and handed to
                // deleteBlock, which acts only when the block has a user id; in either case the
                // block is left out of every bucket.
                if (start == null) {
                    System.err.println("startDate is null in block : " + block.toString());
                    FirebaseCrashlytics.getInstance().recordException(new Exception("startDate is null in block : " + block.toString()));
                    BlockRepository.deleteBlock(block);
                } else {
                    // All three keys and both labels come from the same start instant, so each
                    // kept block lands in exactly one bucket per map.
                    int periodCount = PayPeriods.getPeriodCount(start.getTime());
                    int weekKey = PayPeriods.getWeekKey(start.getTime());
                    int dayKey = PayPeriods.getDayKey(start.getTime());
                    PeriodRange payPeriod = PayPeriods.getPayPeriod(start.getTime());
                    String periodRange = PayPeriods.formatRange(payPeriod.startMillis, payPeriod.endMillis);
                    String weekdayName = PayPeriods.getWeekdayName(start);
                    String weekRange = PayPeriods.formatWeekRange(start);
                    // get with a default returns the stored bucket when the key exists and the new
                    // one otherwise, so the label given here only takes effect for the first block
                    // under a key.
                    DayBucket periodBucket = blocksByPeriod.get(periodCount, new DayBucket(periodRange, periodCount));
                    DayBucket weekBucket = blocksByWeek.get(weekKey, new DayBucket(weekRange, weekKey));
                    DayBucket dayBucket = blocksByDay.get(dayKey, new DayBucket(weekdayName, dayKey));
                    periodBucket.add(block);
                    weekBucket.add(block);
                    dayBucket.add(block);
                    // These puts store the buckets created above; for keys already present they
                    // write back the same object.
                    blocksByPeriod.put(periodCount, periodBucket);
                    blocksByWeek.put(weekKey, weekBucket);
                    blocksByDay.put(dayKey, dayBucket);
                }
            }
        }
        // Totals come from StatsCache only here, because computeTotals is given the whole block
        // list and its sums line up with the unfiltered buckets.
        if (allRecords) {
            StatsCache statsCache = StatsCache.instance;
            statsCache.computeTotals(blocks);
            SparseArray<StatsCache.MonthStats> weekStats = statsCache.weekStats;
            SparseArray<StatsCache.PeriodTotals> periodStats = statsCache.periodStats;
            // i is the index for the period loop further down; the week loop uses its own index.
            int i = 0;
            for (int i1 = 0; i1 < blocksByWeek.size(); i1++) {
                DayBucket weekBucket = blocksByWeek.valueAt(i1);
                // Week buckets take their totals from weekStats under the same key. A missing
                // entry is reported, and the bucket keeps the hours and earnings it already had.
                StatsCache.MonthStats weekTotals = weekStats.get(blocksByWeek.keyAt(i1));
                if (weekTotals != null) {
                    weekBucket.hours = (float) weekTotals.hours;
                    weekBucket.earnings = weekTotals.earnings;
                } else {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("tried to fetch weekly earnings for a week that was in timesheets but not in earnings"));
                }
            }
            // Period buckets are matched the same way against periodStats, under the period count
            // used as their key.
            for (; i < blocksByPeriod.size(); i++) {
                DayBucket periodBucket = blocksByPeriod.valueAt(i);
                StatsCache.PeriodTotals periodTotals = periodStats.get(blocksByPeriod.keyAt(i));
                if (periodTotals != null) {
                    periodBucket.hours = (float) periodTotals.hours;
                    periodBucket.earnings = periodTotals.earnings;
                } else {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("tried to fetch pay period earnings for a month that was in timesheets but not in earnings"));
                }
            }
        }
        // Results are left in the three maps; the returned value is always null.
        return null;
    }
}
