/*
 * Pay period result: start and end epoch millis plus a signed count from the anchor start.
 */
package app.data.format;

public class PeriodRange {
    public long startMillis;
    public long endMillis;
    public int count;
}
