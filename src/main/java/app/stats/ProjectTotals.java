package app.stats;

import java.util.Date;

/**
 * Totals of one project's blocks: count, amount earned, hours, hours this week and the latest
 * start.
 */
public class ProjectTotals {
    public String name;
    public int count;
    public double amount;
    public double hours;
    public double weekHours;
    public Date lastStart;

    public ProjectTotals(String name) {
        this.name = name;
    }
}
