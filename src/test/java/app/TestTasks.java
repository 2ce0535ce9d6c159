package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.account.BlockRepository;
import app.data.tracking.AppUtils;
import co.privelio.timetracker.model.Block;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Waits on the test's main thread for background work, running the main looper meanwhile.
 */
public class TestTasks {
    public static <T> T await(Task<T> task) throws Exception {
        waitFor(task::isComplete);
        if (!task.isSuccessful()) {
            throw new AssertionError("task failed", task.getException());
        }
        return task.getResult();
    }

    /**
     * Runs what a test left on the main looper, which Robolectric would otherwise drop: the
     * click gate of the views' listeners reopens there.
     */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a view, then settles: ButterKnife takes no click until the main looper has run.
     */
    public static void click(View view) {
        view.performClick();
        settle();
    }

    /**
     * Reloads the blocks from the store, once the block executor has written what it had queued.
     */
    public static ArrayList<Block> reloadBlocks() throws Exception {
        await(AppUtils.call(BlockRepository.EXECUTOR, new Callable<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }));
        BlockRepository.pendingFetch = null;
        BlockRepository.blocksLoaded = false;
        BlockRepository.blocks = new ArrayList<>();
        return await(BlockRepository.fetchBlocks());
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
