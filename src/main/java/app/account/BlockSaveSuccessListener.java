/*
 * Finishes saving a block that had no owner once the signed-in user is known. It fills in a
 * document id if there is none, sets the user id, calls saved() and writes the document. A null
 * user is reported and the block is not written.
 */
package app.account;

import android.util.Log;

import co.privelio.timetracker.model.Block;
import co.privelio.timetracker.model.User;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class BlockSaveSuccessListener implements OnSuccessListener<User> {
    public final Block block;

    public BlockSaveSuccessListener(Block block) {
        this.block = block;
    }

    @Override
    public void onSuccess(User user) {
        DatabaseUtil.Collection collection = DatabaseUtil.Collection.BLOCK;
        if (user == null) {
            FirebaseCrashlytics.getInstance().recordException(new UserNotFoundException());
            Log.e("BlockUtil", "didn't have user when trying to save block");
            return;
        }
        if (this.block.getId() == null) {
            this.block.setId(DatabaseUtil.instance.generateDocumentId(collection));
        }
        this.block.setUser_id(user.getId());
        this.block.saved();
        DatabaseUtil.instance.setDocument(collection, this.block.getId(), this.block);
    }
}
