// Stand-in for Firebase Firestore, which no registry serves: the failure of an in-memory store operation.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
  public FirebaseFirestoreException(String message) {
    super(message);
  }
}
