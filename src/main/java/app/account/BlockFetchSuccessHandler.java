/*
 * Turns a Firestore query result for the user's blocks into the shared BlockRepository list. Each
 * document is mapped to a Block, reset with its update_at time and appended in query order. The
 * new list is then posted through blocksLiveData and blocksLoaded is set. The returned task
 * already holds the list, so the next continuation can use it at once.
 */
package app.account;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data.tracking.AppUtils;
import co.privelio.timetracker.model.Block;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class BlockFetchSuccessHandler implements SuccessContinuation<QuerySnapshot, ArrayList<Block>> {
    public BlockFetchSuccessHandler(BlockRepository.Fetcher fetcher) {
    }

    @Override
    @NonNull
    public Task<ArrayList<Block>> then(@Nullable QuerySnapshot snapshot) {
        Task<ArrayList<Block>> result;
        // With no snapshot or no documents, the existing list is kept as it is and nothing is
        // posted; the repository is still marked loaded, so getBlocksLiveData stops starting
        // fetches.
        if (snapshot == null || snapshot.isEmpty()) {
            Log.d("BlockUtil", "didn't find any blocks, replying with empty");
            BlockRepository.blocksLoaded = true;
            result = AppUtils.forResult(BlockRepository.blocks);
        } else {
            // A new list replaces the static one instead of being cleared, so anyone holding the
            // old list keeps its contents; postValue is used because this runs on the repository
            // executor rather than the main thread.
            BlockRepository.blocks = new ArrayList<>();
            Iterator<DocumentSnapshot> it = snapshot.getDocuments().iterator();
            while (it.hasNext()) {
                DocumentSnapshot document = it.next();
                // Read the "update_at" timestamp field of the document
                // A missing document or a missing "update_at" field leaves updatedAt null.
                // An "update_at" value that is not a timestamp throws and stops the parse,
                // instead of skipping that block.
                Date updatedAt = document.getDate("update_at");
                Block block = document.toObject(Block.class);
                // A document that fails to map is reported and skipped, so the count logged below
                // can be lower than the number of documents.
                if (block == null) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("failed to parse block obj from Firebase db into local model"));
                } else {
                    block.resetAfterLoad(updatedAt);
                    BlockRepository.blocks.add(block);
                }
            }
            Log.d("BlockUtil", "found blocks, count: " + BlockRepository.blocks.size());
            BlockRepository.blocksLiveData.postValue(BlockRepository.blocks);
            BlockRepository.blocksLoaded = true;
            result = AppUtils.forResult(BlockRepository.blocks);
        }
        return result;
    }
}
