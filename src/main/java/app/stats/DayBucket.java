package app.stats;

import co.privelio.timetracker.model.Block;

import java.util.ArrayList;

/**
 * The blocks of one day, week or pay period, with their hours and earnings.
 */
public class DayBucket {
    public String title;
    public int intervalKey;
    public ArrayList<Block> blocks = new ArrayList<>();
    public float hours;
    public double earnings;
    public boolean selected;

    public DayBucket(String title, int intervalKey) {
        this.title = title;
        this.intervalKey = intervalKey;
    }

    public void add(Block block) {
        blocks.add(block);
        hours += block.decimalLength();
        earnings += block.earnings();
    }
}
