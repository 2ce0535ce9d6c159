package app.account;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data.tracking.AppUtils;
import co.privelio.timetracker.model.Block;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;

/**
 * Replaces BlockRepository.blocks with the snapshot's documents in query order, then publishes and
 * marks loaded. A null or empty snapshot also marks loaded, but keeps the existing list and does
 * not republish it.
 */
public class BlockFetchSuccessHandler implements f.c.a.d.p.f_2 {
    public BlockFetchSuccessHandler(BlockRepository.Fetcher fetcher) {
    }

    @Override
    @NonNull
    public f.c.a.d.p.g_2 a(@Nullable Object obj) {
        f.c.a.d.p.g_2 result;
        f.c.c.u.s snapshot = (f.c.c.u.s) obj;
        if (snapshot == null || snapshot.e.b.d.isEmpty()) {
            Log.d("BlockUtil", "didn't find any blocks, replying with empty");
            BlockRepository.blocksLoaded = true;
            result = AppUtils.forResult(BlockRepository.blocks);
        } else {
            // A new list, not a cleared one, so anyone holding the old list keeps its contents.
            // The live data gets the new list below.
            BlockRepository.blocks = new ArrayList<>();
            Iterator<f.c.c.u.f_2> it = ((ArrayList<f.c.c.u.f_2>) (ArrayList) snapshot.i()).iterator();
            while (it.hasNext()) {
                f.c.c.u.f_2 next = it.next();
                Objects.requireNonNull(next);
                // Read the "update_at" timestamp field of the document
                f.c.c.u.f_2.a_2 behavior = f.c.c.u.f_2.a_2.NONE;
                f.c.a.e.a_2.w("update_at", "Provided field path must not be null.");
                f.c.a.e.a_2.w(behavior, "Provided serverTimestampBehavior value must not be null.");
                f.c.a.e.a_2.w("update_at", "Provided field path must not be null.");
                f.c.a.e.a_2.w(behavior, "Provided serverTimestampBehavior value must not be null.");
                f.c.c.u.c0.j_2 fieldPath = f.c.c.u.h_2.a("update_at").a;
                f.c.c.u.c0.d_2 document = next.c;
                Date updatedAt = null;
                f.c.d.a.s fieldValue;
                Object value;
                // A missing document or a missing "update_at" field leaves updatedAt null.
                if (document != null && (fieldValue = document.d.c(fieldPath)) != null) {
                    value = new f.c.c.u.x(next.a, behavior).b(fieldValue);
                } else {
                    value = null;
                }
                Object timestampValue;
                if (value == null) {
                    timestampValue = null;
                } else {
                    // An "update_at" value that is not a timestamp throws and stops the parse,
                    // instead of skipping that block.
                    if (!f.c.c.j_2.class.isInstance(value)) {
                        throw new RuntimeException(f.a.a.a.a_2.k("Field '", "update_at", "' is not a ")
                                .append(f.c.c.j_2.class.getName()).toString());
                    }
                    timestampValue = f.c.c.j_2.class.cast(value);
                }
                f.c.c.j_2 timestamp = (f.c.c.j_2) timestampValue;
                if (timestamp != null) {
                    updatedAt = timestamp.m();
                }
                // A document that cannot be parsed is reported and dropped. The other documents
                // still load.
                Block block = (Block) next.c(Block.class);
                if (block == null) {
                    f.a.a.a.a_2.l("failed to parse block obj from Firebase db into local model", f.c.c.o.e_2.a());
                } else {
                    // Gets null when the document has no "update_at".
                    block.resetAfterLoad(updatedAt);
                    BlockRepository.blocks.add(block);
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append("found blocks, count: ");
            sb.append(BlockRepository.blocks.size());
            Log.d("BlockUtil", sb.toString());
            BlockRepository.blocksLiveData.j(BlockRepository.blocks);
            BlockRepository.blocksLoaded = true;
            result = AppUtils.forResult(BlockRepository.blocks);
        }
        return result;
    }
}
