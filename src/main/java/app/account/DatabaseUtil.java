/*
 * Keeps one shared wrapper around the default Firestore instance. It reads, writes and updates
 * single documents in named collections. Each of these calls attaches a failure listener that
 * sends the error to logcat and Crashlytics through logError. Collection maps each logical
 * collection to its Firestore path. Callers may leave a write batch in the public batch field, and
 * the reset listeners set it back to null when a task ends.
 */
package app.account;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.WriteBatch;

public class DatabaseUtil {

	/**
	 * The different collections of user data.
	 */
	public enum Collection {
		BLOCK("block"),
		INSTALLATION("installation"),
		USER("user"),
		/**
		 * The enum name and the stored path differ: timesheets live in the Firestore collection
		 * named report.
		 */
		TIMESHEET("report"),
		SUBSCRIPTION("subscription"),
		FEEDBACKS("feedbacks");

		public final String collectionName;

		Collection(String collectionName) {
			this.collectionName = collectionName;
		}

		@Override
		public String toString() {
			// Returning the path name lets callers pass a constant straight to
			// firestore.collection through toString.
			return collectionName;
		}
	}

	private static final String TAG = "DBUtil";
	/**
	 * Built when the class loads, so the Firestore lookup and the settings call in the constructor
	 * run at that moment.
	 */
	public static final DatabaseUtil instance = new DatabaseUtil();
	/**
	 * The pending write batch, cleared once it is committed.
	 */
	public WriteBatch batch;
	public FirebaseFirestore firestore;

	public DatabaseUtil() {
		batch = null;
		// look up the default Firestore instance of the default app
		firestore = FirebaseFirestore.getInstance();
		// apply the default settings
		FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();
		// Firestore accepts settings only before the instance is first used, so this must run
		// before other code touches the default instance, or it throws IllegalStateException.
		firestore.setFirestoreSettings(settings);
	}

	/**
	 * Reads a single document, logging any failure.
	 */
	public Task<DocumentSnapshot> fetchDocument(final Collection collection, final String documentId) {
		Task<DocumentSnapshot> task = firestore.collection(collection.toString()).document(documentId).get();

		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				logError(collection, e);
			}
		});

		return task;
	}

	public final void logError(Collection collection, Exception e) {
		Log.e(TAG, collection.toString() + ": " + e.toString());
		// The collection name becomes the message of a new wrapper exception, with the original as
		// its cause, so the report shows both.
		FirebaseCrashlytics.getInstance().recordException(
				new Exception(TAG + ": " + collection.toString(), e));
	}

	/**
	 * Builds a reference with a random 20-character alphanumeric id and returns that id.
	 */
	public String generateDocumentId(Collection collection) {
		return firestore.collection(collection.toString()).document().getId();
	}

	public void setDocument(final Collection collection, String documentId, Object data) {
		// The catch handles exceptions thrown while the request is built. Asynchronous failures go
		// through the listener instead, and no task is returned, so callers can't wait for the
		// write.
		try {
			Task<Void> task = firestore.collection(collection.toString()).document(documentId).set(data);
			task.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					logError(collection, e);
				}
			});
		} catch (Exception e) {
			logError(collection, e);
		}
	}

	public void updateDocumentField(final Collection collection, String documentId, String fieldPath, Object value) {
		try {
			Task<Void> task = firestore.collection(collection.toString()).document(documentId).update(fieldPath, value);
			task.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					logError(collection, e);
				}
			});
		} catch (Exception e) {
			logError(collection, e);
		}
	}
}
