/*
 * Last step of a block fetch: it runs whether the earlier steps succeeded or failed, clears
 * BlockRepository.pendingFetch and yields the cached block list.
 */
package app.account;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public class BlockFetchContinuation implements Continuation {
    public BlockFetchContinuation(BlockRepository.Fetcher fetcher) {
    }

    @Override
    public Object then(@NonNull Task task) {
        BlockRepository.pendingFetch = null;
        return BlockRepository.blocks;
    }
}
