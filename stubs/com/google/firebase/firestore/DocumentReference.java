// Stand-in for Firebase Firestore, which no registry serves: a document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class DocumentReference {
  final String path;

  DocumentReference(String path) {
    this.path = path;
  }

  public String getId() {
    return path.substring(path.lastIndexOf('/') + 1);
  }

  public Task<DocumentSnapshot> get() {
    // The snapshot is read from the process-local MemoryStore inside an already completed Task,
    // whereas Firestore's get() reads the server or its cache and completes later.
    return Tasks.forResult(new DocumentSnapshot(getId(), MemoryStore.get(path)));
  }

  public Task<Void> set(Object data) {
    Map<String, Object> stored = ObjectMapping.toDocument(data);
    MemoryStore.putAll(Collections.singletonMap(path, stored));
    return Tasks.forResult(null);
  }

  public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
    if (moreFieldsAndValues.length % 2 != 0) {
      throw new IllegalArgumentException(
          "Missing value in call to update(). There must be an even number of arguments that"
              + " alternate between field names and values");
    }
    Map<String, Object> changes = new LinkedHashMap<>();
    changes.put(Objects.requireNonNull(field, "Provided field path must not be null."),
        ObjectMapping.toStored(value, 0));
    for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
      if (!(moreFieldsAndValues[i] instanceof String)) {
        throw new IllegalArgumentException("Excepted field name at argument position " + (i + 2)
            + " but got " + moreFieldsAndValues[i] + " in call to update.");
      }
      changes.put((String) moreFieldsAndValues[i],
          ObjectMapping.toStored(moreFieldsAndValues[i + 1], 0));
    }
    if (!MemoryStore.update(path, changes)) {
      return Tasks.forException(
          new FirebaseFirestoreException("No document to update: " + path));
    }
    return Tasks.forResult(null);
  }
}
