// Stand-in for Firebase Firestore, which no registry serves: the documents an in-memory query found.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class QuerySnapshot {
  private final List<DocumentSnapshot> documents;

  QuerySnapshot(List<DocumentSnapshot> documents) {
    this.documents = documents;
  }

  public boolean isEmpty() {
    return documents.isEmpty();
  }

  public List<DocumentSnapshot> getDocuments() {
    return new ArrayList<>(documents);
  }
}
