package app;

import android.content.DialogInterface;

import app.data.tracking.AppUtils;
import app.data.tracking.remote.ClearIgnoredInAreaTask;
import app.data.tracking.remote.LocationRepository;

import co.privelio.timetracker.TrackedTimesActivity;
import co.privelio.timetracker.model.Block;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * "Start tracking again" at an ignored place: the ignored marks around the current block become
 * discarded ones, so the place is tracked again, and the list and header reload. The block is the
 * one held when the dialog opened and may be null, in which case there is no place to clear.
 */
public class StartTrackingListener implements DialogInterface.OnClickListener {
    public final TrackedTimesActivity activity;
    public final Block block;

    public StartTrackingListener(TrackedTimesActivity activity, Block block) {
        this.activity = activity;
        this.block = block;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.block == null) {
            return;
        }
        LocationRepository repository = LocationRepository.getInstance(this.activity.getApplication());
        AppUtils.call(LocationRepository.executor,
                new ClearIgnoredInAreaTask(repository, this.block.getLatitude(), this.block.getLongitude()))
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        StartTrackingListener.this.activity.loadBlocks();
                    }
                });
    }
}
