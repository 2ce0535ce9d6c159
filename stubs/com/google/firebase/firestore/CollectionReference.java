// Stand-in for Firebase Firestore, which no registry serves: a collection of the in-memory store.
package com.google.firebase.firestore;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Objects;

public class CollectionReference extends Query {
  private static final String ID_CHARS =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
  private static final SecureRandom RANDOM = new SecureRandom();

  CollectionReference(String collectionPath) {
    super(collectionPath, new ArrayList<>(), new ArrayList<>());
  }

  public DocumentReference document(String documentId) {
    Objects.requireNonNull(documentId, "Provided document path must not be null.");
    String path = collectionPath + "/" + documentId;
    if (MemoryStore.segments(path) % 2 != 0) {
      throw new IllegalArgumentException("Invalid document reference. Document references must"
          + " have an even number of segments, but " + path + " has "
          + MemoryStore.segments(path));
    }
    return new DocumentReference(path);
  }

  public DocumentReference document() {
    StringBuilder id = new StringBuilder(20);
    for (int i = 0; i < 20; i++) {
      id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
    }
    return document(id.toString());
  }

}
