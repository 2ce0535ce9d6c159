// Stand-in for Firebase Firestore, which no registry serves: writes applied to the in-memory store together.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class WriteBatch {
  private final Map<String, Map<String, Object>> writes = new LinkedHashMap<>();
  private boolean committed;

  WriteBatch() {
  }

  public synchronized WriteBatch set(DocumentReference ref, Object data) {
    checkNotCommitted();
    Objects.requireNonNull(ref, "Provided DocumentReference must not be null.");
    writes.put(ref.path, ObjectMapping.toDocument(data)); // a later set of the same path wins
    return this;
  }

  public synchronized Task<Void> commit() {
    checkNotCommitted();
    committed = true;
    MemoryStore.putAll(writes);
    return Tasks.forResult(null);
  }

  private void checkNotCommitted() {
    if (committed) {
      throw new IllegalStateException("A write batch can no longer be used after commit().");
    }
  }
}
