package app.data.format;

public class DurationHours {
    public long startMillis;
    public double hours;

    public DurationHours(long startMillis, long endMillis) {
        this.startMillis = startMillis;
        // Hours from start to end, rounded to 0.01: 5400000 ms apart gives 1.5.
        double hours = (double)(endMillis - startMillis);
        hours = Math.round(hours / 36000.0);
        hours = hours / 100;
        this.hours = hours;
    }
}
