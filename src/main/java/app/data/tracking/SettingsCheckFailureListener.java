/*
 * Failure callback for a Play services task. It writes a log entry, with the exception's localized
 * message, only when the exception is a ResolvableApiException. Any other failure returns at once
 * with nothing logged or rethrown. Only the context is kept, and it is used for logging.
 */
package app.data.tracking;

import android.content.Context;

import androidx.annotation.NonNull;

import app.util.AppHelpers;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnFailureListener;

public class SettingsCheckFailureListener implements OnFailureListener {
    public final Context context;

    public SettingsCheckFailureListener(TrackingScheduler trackingScheduler, Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
        if (!(exception instanceof ResolvableApiException)) return;
        AppHelpers.appendLog(context, "LocationReceiveSetup", "•• Failed to check location settings: " + exception.getLocalizedMessage());
    }
}
