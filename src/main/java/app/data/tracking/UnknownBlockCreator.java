package app.data.tracking;

import app.account.DatabaseUtil;
import app.data.tracking.remote.LocalLocation;
import app.data.tracking.remote.LocationInsertIfNotIgnored;
import app.data.tracking.remote.LocationInsertTask;
import app.data.tracking.remote.LocationRepository;

import f.c.a.d.p.d0;
import f.c.a.d.p.e_2;
import f.c.a.d.p.g_2;
import f.c.a.d.p.i_2;

import java.util.Date;

/**
 * Splits a location record at the current time. A copy becomes an unknown block ending now, and
 * the original restarts now.
 */
public class UnknownBlockCreator implements e_2 {
    public final LocationRepository storage;
    public final e_2 successListener;

    public UnknownBlockCreator(LogActivityParser self, LocationRepository storage, e_2 interceptSuccess) {
        this.storage = storage;
        this.successListener = interceptSuccess;
    }

    @Override
    public void d(Object insertReq) {
        LocalLocation local = (LocalLocation) insertReq;
        LocalLocation unknownBlock = new LocalLocation(local);
        unknownBlock.endTime = new Date().getTime();
        unknownBlock.markedAs = LocalLocation.MarkType.MARK_AS_UNKNOWN;
        unknownBlock.recordId = DatabaseUtil.instance.generateDocumentId(DatabaseUtil.Collection.BLOCK);

        // The original starts where the unknown block ends, so the two cover adjacent intervals.
        local.startTime = unknownBlock.endTime;
        g_2 insertTask = TaskHelper.call(LocationRepository.executor, new LocationInsertTask(storage, local));
        // The owner's listener fires only if both inserts succeed.
        g_2 trackTask = TaskHelper.whenAllSuccess(insertTask,
                TaskHelper.call(LocationRepository.executor, new LocationInsertIfNotIgnored(storage, unknownBlock)));

        ((d0) trackTask).g(i_2.a, new ForwardingSuccessListener(this));
    }
}
