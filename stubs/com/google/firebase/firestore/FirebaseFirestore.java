// Stand-in for Firebase Firestore, which no registry serves: an in-memory document store.
package com.google.firebase.firestore;

import java.util.Objects;

public final class FirebaseFirestore {
  private static FirebaseFirestore instance;

  private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

  private FirebaseFirestore() {
  }

  public static synchronized FirebaseFirestore getInstance() {
    if (instance == null) {
      instance = new FirebaseFirestore();
    }
    return instance;
  }

  public synchronized void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    // Settings are stored but never read and can be replaced at any time, whereas Firestore's
    // method throws once the instance has been used.
    this.settings = Objects.requireNonNull(settings, "Provided settings must not be null.");
  }

  public CollectionReference collection(String collectionPath) {
    Objects.requireNonNull(collectionPath, "Provided collection path must not be null.");
    if (MemoryStore.segments(collectionPath) % 2 != 1) {
      throw new IllegalArgumentException("Invalid collection reference. Collection references must"
          + " have an odd number of segments, but " + collectionPath + " has "
          + MemoryStore.segments(collectionPath));
    }
    return new CollectionReference(collectionPath);
  }

  public WriteBatch batch() {
    return new WriteBatch();
  }
}
