/*
 * Works out the tracking status to report. If the stored status from AppUtils.getTrackingStatus is
 * anything other than current location or fetching location, it is returned unchanged. In those
 * two cases LatestLocationMarker is run on the repository's shared executor and awaited. Its
 * result then decides between fetching, ignored and current location.
 */
package app.data.tracking.remote;

import android.content.Context;

import app.data.tracking.AppUtils;
import app.data.tracking.TrackingStatus;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class ResolveTrackingStatusTask implements Callable<TrackingStatus> {

    public final LocationRepository repository;
    public final Context context;

    public ResolveTrackingStatusTask(final LocationRepository repository, final Context context) {
        this.repository = repository;
        this.context = context;
    }

    public TrackingStatus call() {
        // Stays the unexpected-error status if awaiting the marker fails or is interrupted.
        TrackingStatus ret = TrackingStatus.TRACKING_STATUS_UNEXPECTED_ERROR;

        TrackingStatus fetching = TrackingStatus.TRACKING_STATUS_FETCHING_LOCATION;
        TrackingStatus trackingState = AppUtils.getTrackingStatus(this.context);
        TrackingStatus curLoc = TrackingStatus.TRACKING_STATUS_CURRENT_LOCATION;

        if (trackingState == curLoc || trackingState == fetching) {
            try {
                final LocalLocation currentLocation =
                    AppUtils.await(AppUtils.call(LocationRepository.executor, new LatestLocationMarker(this.repository)));

                // No row yet means the location is still being fetched, even when the stored state
                // was current location.
                if (currentLocation == null) {
                    ret = fetching;
                } else {
                    if (currentLocation.markedAs == LocalLocation.MarkType.MARK_AS_IGNORED_BY_USER) {
                        ret = TrackingStatus.TRACKING_STATUS_IGNORED_LOCATION;
                    } else {
                        ret = curLoc;
                    }
                }
            } catch (ExecutionException e) {
                // The failure is reported to Crashlytics, and the method still returns the
                // unexpected-error status.
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers higher up the thread can see it.
                Thread.currentThread().interrupt();
            }
        } else {
            ret = trackingState;
        }

        return ret;
    }
}
