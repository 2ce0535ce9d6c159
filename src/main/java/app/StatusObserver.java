/*
 * Lets Home observe changes to the block list and redraw on each one.
 */
package app;

import androidx.lifecycle.Observer;

import co.privelio.timetracker.HomeActivity;
import co.privelio.timetracker.model.Block;

import java.util.ArrayList;

/**
 * Redraws Home when the blocks change.
 */
public class StatusObserver implements Observer<ArrayList<Block>> {
    public final HomeActivity activity;

    public StatusObserver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(ArrayList<Block> blocks) {
        // The new list is not used; Home redraws through its own updateDisplay, whatever changed.
        activity.updateDisplay();
    }
}
