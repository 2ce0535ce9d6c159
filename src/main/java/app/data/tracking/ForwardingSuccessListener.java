/*
 * Ignores the task's result and calls the owner's successListener with null, so whoever waits on
 * UnknownBlockCreator only learns that its combined insert succeeded.
 */
package app.data.tracking;

import com.google.android.gms.tasks.OnSuccessListener;

public class ForwardingSuccessListener implements OnSuccessListener {
    public final UnknownBlockCreator owner;

    public ForwardingSuccessListener(UnknownBlockCreator owner) {
        this.owner = owner;
    }

    public void forwardResult() {
        owner.successListener.onSuccess(null);
    }

    @Override
    public void onSuccess(Object result) {
        forwardResult();
    }
}
