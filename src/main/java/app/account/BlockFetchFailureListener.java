package app.account;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Only logs the failure. The fetcher argument is not kept.
 */
public class BlockFetchFailureListener implements f.c.a.d.p.d_2 {
    public BlockFetchFailureListener(BlockRepository.Fetcher fetcher) {
    }

    @Override
    public void c(@NonNull Exception exc) {
        Log.d("BlockUtil", "failed to fetch blocks");
        Log.d("BlockUtil", exc.toString());
    }
}
