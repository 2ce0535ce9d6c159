package app.account;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;

import java.util.Random;
import java.util.concurrent.Executor;

/**
 * Access to the default Firestore instance, with failures of reads and writes logged per
 * collection.
 */
public class DatabaseUtil {

	/**
	 * The different collections of user data.
	 */
	public enum Collection {
		/**
		 * Every call passes toString(), that is collectionName, as the collection path. Changing a
		 * string points the app at another collection.
		 */
		BLOCK("block"),
		INSTALLATION("installation"),
		USER("user"),
		/**
		 * The constant is TIMESHEET, but the collection it reads and writes is "report".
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
			return collectionName;
		}
	}

	private static final String TAG = "DBUtil";
	/**
	 * Created when the class loads, so the default FirebaseApp must already be initialized, or
	 * FirebaseApp.getInstance() throws IllegalStateException.
	 */
	public static final DatabaseUtil instance = new DatabaseUtil();
	public f.c.c.u.y listener;
	public FirebaseFirestore firestore;

	public DatabaseUtil() {
		listener = null;
		// look up the default Firestore instance of the default app
		FirebaseApp app = FirebaseApp.getInstance();
		f.c.a.e.a_2.w(app, "Provided FirebaseApp must not be null.");
		app.a();
		f.c.c.u.k_2 component = app.d.a(f.c.c.u.k_2.class);
		f.c.a.e.a_2.w(component, "Firestore component is not present.");
		FirebaseFirestore db;
		// Locked so that two callers cannot each create a "(default)" instance.
		synchronized (component) {
			db = component.a.get("(default)");
			if (db == null) {
				db = FirebaseFirestore.c(component.c, component.b, component.d, "(default)", component, component.e);
				component.a.put("(default)", db);
			}
		}
		firestore = db;
		// apply the default settings
		FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();
		FirebaseFirestore target = firestore;
		// Settings may change only before the instance has started. Equal settings are accepted
		// afterwards; different ones throw.
		synchronized (target.b) {
			f.c.a.e.a_2.w(settings, "Provided settings must not be null.");
			if (target.h != null && !target.g.equals(settings)) {
				throw new IllegalStateException("FirebaseFirestore has already been started and its settings can no longer be changed. You can only call setFirestoreSettings() before calling any other methods on a FirebaseFirestore object.");
			}
			target.g = settings;
		}
	}

	/**
	 * Reads a single document, logging any failure.
	 */
	public Task<f.c.c.u.f_2> fetchDocument(final Collection collection, final String documentId) {
		f.c.c.u.e_2 doc = firestore.a(collection.toString()).f(documentId);
		f.c.c.u.v source = f.c.c.u.v.DEFAULT;

		f.c.a.d.p.h_2 taskSource = new f.c.a.d.p.h_2<>();
		f.c.a.d.p.h_2 registrationSource = new f.c.a.d.p.h_2<>();

		// one-shot snapshot listener that completes the task with the first result
		f.c.c.u.a0.r.a_2 options = new f.c.c.u.a0.r.a_2();
		options.a = true;
		options.b = true;
		options.c = true;
		Executor callbackExecutor = f.c.c.u.f0.m_2.a;
		f.c.c.u.c_2 snapshotListener = new f.c.c.u.c_2(taskSource, registrationSource, source);
		f.c.c.u.d_2 eventListener = new f.c.c.u.d_2(doc, snapshotListener);
		f.c.c.u.a0.l_2 asyncListener = new f.c.c.u.a0.l_2<>(callbackExecutor, eventListener);
		f.c.c.u.a0.m0 query = f.c.c.u.a0.m0.a(doc.a.d);
		f.c.c.u.a0.a0 client = doc.b.h;
		client.b();
		f.c.c.u.a0.n0 queryListener = new f.c.c.u.a0.n0(query, options, asyncListener);
		f.c.c.u.f0.d_2 asyncQueue = client.c;
		f.c.c.u.a0.y listenTask = new f.c.c.u.a0.y(client, queryListener);
		asyncQueue.a(new f.c.c.u.f0.b_2(listenTask));
		f.c.c.u.a0.h0 registration = new f.c.c.u.a0.h0(doc.b.h, queryListener, asyncListener);
		f.c.a.e.a_2.f(null, registration);
		registrationSource.a.u(registration);

		Task<f.c.c.u.f_2> task = taskSource.a;

		// The same task is returned, so callers also see the failure after it is logged.
		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				logError(collection, e);
			}
		});

		return task;
	}

	/**
	 * Logs, for example, "user: <exception>". The reported exception wraps the cause with the
	 * message "DBUtil: user", so reports name the collection.
	 */
	public final void logError(Collection collection, Exception e) {
		Log.e(TAG, collection.toString() + ": " + e.toString());
		FirebaseCrashlytics.getInstance().recordException(
				new Exception(TAG + ": " + collection.toString(), e));
	}

	/**
	 * Builds a reference with a random 20-character alphanumeric id and returns that id.
	 */
	public String generateDocumentId(Collection collection) {
		f.c.c.u.b_2 ref = firestore.a(collection.toString());
		Random random = f.c.c.u.f0.v.a;
		StringBuilder builder = new StringBuilder();
		// 20 symbols from 62 characters give 62^20, about 7.0e35, possible ids.
		for (int i = 0; i < 20; i++) {
			builder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
					.charAt(random.nextInt(62)));
		}
		return ref.f(builder.toString()).a();
	}

	/**
	 * Thrown and asynchronous failures are only logged. The caller gets no task and cannot tell
	 * whether the write succeeded.
	 */
	public void setDocument(final Collection collection, String documentId, Object data) {
		try {
			Task<Void> task = firestore.a(collection.toString()).f(documentId).b(data);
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

	/**
	 * Same failure handling as setDocument, for a single field.
	 */
	public void updateDocumentField(final Collection collection, String documentId, String fieldPath, Object value) {
		try {
			Task<Void> task = firestore.a(collection.toString()).f(documentId).c(fieldPath, value);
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
