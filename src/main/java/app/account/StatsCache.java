package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import app.data.format.PayPeriods;
import co.privelio.timetracker.model.Block;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Day, week and pay-period totals of the blocks, with daily and weekly overtime from the overtime
 * settings in "earnings-prefs". Overtime is worked out day by day in time order: a day's hours
 * past the daily thresholds are daily overtime, and the remaining hours that take the week past
 * its threshold are weekly overtime. Overtime is paid at the day's average rate times the
 * multiplier less one, on top of the block earnings.
 */
public class StatsCache {
    public static StatsCache instance = new StatsCache();

    /**
     * Week totals keyed by PayPeriods.getWeekKey, each with its days keyed by getDayKey.
     */
    public SparseArray<MonthStats> weekStats = new SparseArray<>();
    /**
     * Pay-period totals keyed by PayPeriods.getPeriodCount.
     */
    public SparseArray<PeriodTotals> periodStats = new SparseArray<>();

    // Thresholds in hours; a multiplier of 0 turns that overtime off
    public float weeklyThreshold = 40;
    public float weeklyMultiplier = 0;
    public float dailyThreshold1 = 8;
    public float dailyMultiplier1 = 0;
    public float dailyThreshold2 = 12;
    public float dailyMultiplier2 = 0;

    public class PeriodTotals {
        public double hours;
        public double earnings;
        public double dailyOvertime;
        public double weeklyOvertime;
        public double overtimePay;
        public double earningsIncOvertime;
        public double tax;
        public double reimbursement;
        public double otherIncome;

        public void add(PeriodTotals other) {
            hours += other.hours;
            earnings += other.earnings;
            dailyOvertime += other.dailyOvertime;
            weeklyOvertime += other.weeklyOvertime;
            overtimePay += other.overtimePay;
            earningsIncOvertime += other.earningsIncOvertime;
            tax += other.tax;
            reimbursement += other.reimbursement;
            otherIncome += other.otherIncome;
        }
    }

    public class MonthStats extends PeriodTotals {
        public final long start;
        public SparseArray<PeriodTotals> dayStats = new SparseArray<>();

        public MonthStats(long start) {
            this.start = start;
        }
    }

    /**
     * Reads the overtime settings and recomputes the totals from the loaded blocks.
     */
    public void refresh(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("earnings-prefs", Context.MODE_PRIVATE);
        weeklyThreshold = prefs.getFloat("weekly_overtime_t", 40);
        weeklyMultiplier = prefs.getFloat("weekly_overtime_m", 0);
        dailyThreshold1 = prefs.getFloat("daily_overtime_t1", 8);
        dailyMultiplier1 = prefs.getFloat("daily_overtime_m1", 0);
        dailyThreshold2 = prefs.getFloat("daily_overtime_t2", 12);
        dailyMultiplier2 = prefs.getFloat("daily_overtime_m2", 0);
        computeTotals(new ArrayList<>(BlockRepository.blocks));
    }

    public boolean isOvertimeOn() {
        return weeklyMultiplier > 0 || dailyMultiplier1 > 0;
    }

    public synchronized void computeTotals(List<Block> blocks) {
        SparseArray<MonthStats> weeks = new SparseArray<>();
        SparseArray<PeriodTotals> periods = new SparseArray<>();
        // Day keys grow with time, so the days are visited in time order
        TreeMap<Integer, List<Block>> days = new TreeMap<>();
        for (Block block : blocks) {
            if (block.getStart() == null || block.getEnd() == null) continue;
            int dayKey = PayPeriods.getDayKey(block.getStart().getTime());
            if (!days.containsKey(dayKey)) days.put(dayKey, new ArrayList<>());
            days.get(dayKey).add(block);
        }
        for (int dayKey : days.keySet()) {
            List<Block> dayBlocks = days.get(dayKey);
            long start = dayBlocks.get(0).getStart().getTime();
            PeriodTotals day = new PeriodTotals();
            double basePay = 0;
            for (Block block : dayBlocks) {
                double length = block.decimalLength();
                double rate = block.getHourly_rate() == null ? 0 : block.getHourly_rate();
                double income = length * rate + (block.getOtherIncome() == null ? 0 : block.getOtherIncome());
                basePay += length * rate;
                day.hours += length;
                day.earnings += block.earnings();
                day.otherIncome += block.getOtherIncome() == null ? 0 : block.getOtherIncome();
                day.reimbursement += block.getReimbursement() == null ? 0 : block.getReimbursement();
                if (Boolean.TRUE.equals(block.getTaxable())) {
                    day.tax += income * block.getTax() / 100;
                }
            }
            double rate = day.hours > 0 ? basePay / day.hours : 0;

            if (dailyMultiplier1 > 0 && day.hours > dailyThreshold1) {
                double tier2 = dailyMultiplier2 > 0 && dailyThreshold2 > dailyThreshold1
                        ? Math.max(0, day.hours - dailyThreshold2) : 0;
                double tier1 = day.hours - dailyThreshold1 - tier2;
                day.dailyOvertime = tier1 + tier2;
                day.overtimePay += rate * (tier1 * (dailyMultiplier1 - 1) + tier2 * (dailyMultiplier2 - 1));
            }

            int weekKey = PayPeriods.getWeekKey(start);
            MonthStats week = weeks.get(weekKey);
            if (week == null) {
                week = new MonthStats(start);
                weeks.put(weekKey, week);
            }
            if (weeklyMultiplier > 0) {
                double before = week.hours - week.dailyOvertime;
                double after = before + day.hours - day.dailyOvertime;
                day.weeklyOvertime = Math.max(0, after - weeklyThreshold) - Math.max(0, before - weeklyThreshold);
                day.overtimePay += rate * day.weeklyOvertime * (weeklyMultiplier - 1);
            }
            day.earningsIncOvertime = day.earnings + day.overtimePay;

            week.dayStats.put(dayKey, day);
            week.add(day);
            int periodKey = PayPeriods.getPeriodCount(start);
            PeriodTotals period = periods.get(periodKey);
            if (period == null) {
                period = new PeriodTotals();
                periods.put(periodKey, period);
            }
            period.add(day);
        }
        weekStats = weeks;
        periodStats = periods;
    }
}
