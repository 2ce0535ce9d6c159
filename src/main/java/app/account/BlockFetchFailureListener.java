/*
 * Logs a failed block fetch and its exception text under the BlockUtil tag. It changes no
 * repository state and does nothing with the fetcher it is built with.
 */
package app.account;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public class BlockFetchFailureListener implements OnFailureListener {
    public BlockFetchFailureListener(BlockRepository.Fetcher fetcher) {
    }

    @Override
    public void onFailure(@NonNull Exception exc) {
        Log.d("BlockUtil", "failed to fetch blocks");
        Log.d("BlockUtil", exc.toString());
    }
}
