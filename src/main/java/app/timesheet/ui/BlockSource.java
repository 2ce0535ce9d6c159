/*
 * Common contract for timesheet pages: the buckets to act on, and a reload.
 */
package app.timesheet.ui;

import app.stats.DayBucket;

import java.util.ArrayList;

public interface BlockSource {
    ArrayList<DayBucket> getBlocks();
    void refresh();
}
