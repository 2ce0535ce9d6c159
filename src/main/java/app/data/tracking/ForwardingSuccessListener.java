package app.data.tracking;

import f.c.a.d.p.e_2;

import java.util.List;

/**
 * Discards the insert result and calls the owner's success listener with null.
 */
public class ForwardingSuccessListener implements e_2 {
    public final UnknownBlockCreator owner;

    public ForwardingSuccessListener(UnknownBlockCreator owner) {
        this.owner = owner;
    }

    public void forwardResult() {
        owner.successListener.d(null);
    }

    @Override
    public void d(Object result) {
        List insertReq = (List) result;

        forwardResult();
    }
}
