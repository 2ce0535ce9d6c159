package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.account.BlockRepository;
import app.data.tracking.AppUtils;
import co.privelio.timetracker.model.Block;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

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
        blockWritesDone();
        BlockRepository.pendingFetch = null;
        BlockRepository.blocksLoaded = false;
        BlockRepository.blocks = new ArrayList<>();
        return await(BlockRepository.fetchBlocks());
    }

    /** Holds up the single thread of the executor until the returned latch counts down. */
    public static CountDownLatch hold(Executor executor) {
        CountDownLatch held = new CountDownLatch(1);
        executor.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
            }
        });
        return held;
    }

    /** Waits until the block executor has written what it had queued. */
    public static void blockWritesDone() throws Exception {
        await(AppUtils.call(BlockRepository.EXECUTOR, new Callable<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }));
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

    /**
     * Forgets the snackbars of earlier tests: Robolectric drops their timeouts with its main
     * looper, and one that stays current would hold back the next. Tests also call it before a
     * snackbar they wait for, when another still shows: the manager holds a queued snackbar only
     * weakly, and a garbage collection may drop it.
     */
    public static void forgetSnackbars() throws Exception {
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    /** Waits for the snackbar showing the given message and returns its action. */
    public static View snackbarAction(View decor, String message) throws Exception {
        // one snackbar shows at a time: the one before slides out first
        View[] action = new View[1];
        waitFor(() -> {
            action[0] = findSnackbarAction(decor, message);
            if (action[0] == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            return action[0] != null;
        });
        return action[0];
    }

    public static View findSnackbarAction(View view, String message) {
        if (view instanceof SnackbarContentLayout
                && message.equals(((SnackbarContentLayout) view).getMessageView().getText().toString())) {
            return ((SnackbarContentLayout) view).getActionView();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findSnackbarAction(group.getChildAt(i), message);
                if (found != null) return found;
            }
        }
        return null;
    }
}
