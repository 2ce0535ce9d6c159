/*
 * Holds a reference to a block details activity and has no behavior of its own.
 */
package app;

import co.privelio.timetracker.BlockDetailsActivity;

public final class BlockDetailsRef {
    public final BlockDetailsActivity activity;

    public BlockDetailsRef(BlockDetailsActivity activity) {
        this.activity = activity;
    }
}
