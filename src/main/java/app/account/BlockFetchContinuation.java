package app.account;

import androidx.annotation.NonNull;

/**
 * Clears pendingFetch so later fetchBlocks calls use the cache or start again. It returns the
 * blocks list whatever the task's outcome.
 */
public class BlockFetchContinuation implements f.c.a.d.p.a_2 {
    public BlockFetchContinuation(BlockRepository.Fetcher fetcher) {
    }

    @Override
    public Object a(@NonNull f.c.a.d.p.g_2 task) {
        BlockRepository.pendingFetch = null;
        return BlockRepository.blocks;
    }
}
