/*
 * Holds a one-thread executor shared as a static field, and the three export kinds that DataStore
 * uses to choose its summary rows.
 */
package app.data.format;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BatchCommitCallback {
    public static final ExecutorService executor = Executors.newFixedThreadPool(1);

    public static enum DocType {
        DOC_TYPE_DAY,
        DOC_TYPE_WEEK,
        DOC_TYPE_PAY_PERIOD;
    }
}
