package co.privelio.timetracker.util.location;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.util.AppHelpers;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Receives the activity-recognition results requested by BackgroundDetectedActivitiesService and
 * logs the most probable activity as "Detected activity: type, confidence", the line
 * LogActivityParser reads.
 */
public class DetectedActivitiesIntentService extends IntentService {

  public static final String TAG = DetectedActivitiesIntentService.class.getSimpleName();

  public DetectedActivitiesIntentService() {
    super(TAG);
  }

  @Override
  protected void onHandleIntent(@Nullable Intent intent) {
    if (intent == null || !ActivityRecognitionResult.hasResult(intent)) {
      return;
    }
    ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
    DetectedActivity activity = result.getMostProbableActivity();
    AppHelpers.appendLog(this, TAG, "Detected activity: " + activity.getType() + ", " + activity.getConfidence());
  }
}
