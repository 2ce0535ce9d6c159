/*
 * Splits a stored location at the current moment when a task succeeds with a LocalLocation. It
 * builds a new LocalLocation from it, marked unknown, ending now and given a fresh BLOCK id, then
 * moves the original's start to that same moment. The original is written through
 * LocationInsertTask and the new block through LocationInsertIfNotIgnored, both on the repository
 * executor. Only when both succeed does ForwardingSuccessListener call successListener, on the
 * main thread; the parser argument is not kept.
 */
package app.data.tracking;

import app.account.DatabaseUtil;
import app.data.tracking.remote.LocalLocation;
import app.data.tracking.remote.LocationInsertIfNotIgnored;
import app.data.tracking.remote.LocationInsertTask;
import app.data.tracking.remote.LocationRepository;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.Date;

public class UnknownBlockCreator implements OnSuccessListener {
    public final LocationRepository storage;
    public final OnSuccessListener successListener;

    public UnknownBlockCreator(LogActivityParser parser, LocationRepository storage, OnSuccessListener successListener) {
        this.storage = storage;
        this.successListener = successListener;
    }

    @Override
    public void onSuccess(Object result) {
        LocalLocation local = (LocalLocation) result;
        LocalLocation unknownBlock = new LocalLocation(local);
        unknownBlock.endTime = new Date().getTime();
        unknownBlock.markedAs = LocalLocation.MarkType.MARK_AS_UNKNOWN;
        unknownBlock.recordId = DatabaseUtil.instance.generateDocumentId(DatabaseUtil.Collection.BLOCK);

        // Reusing the one timestamp makes the unknown block end exactly where the original now
        // begins.
        local.startTime = unknownBlock.endTime;
        Task insertTask = AppUtils.call(LocationRepository.executor, new LocationInsertTask(storage, local));
        Task trackTask = AppUtils.whenAllSuccess(insertTask,
                AppUtils.call(LocationRepository.executor, new LocationInsertIfNotIgnored(storage, unknownBlock)));

        trackTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new ForwardingSuccessListener(this));
    }
}
