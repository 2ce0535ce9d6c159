// Stand-in for Firebase Firestore, which no registry serves: settings of the in-memory store (it has none to tune).
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
  private FirebaseFirestoreSettings() {
  }

  public static final class Builder {
    public Builder() {
    }

    public FirebaseFirestoreSettings build() {
      return new FirebaseFirestoreSettings();
    }
  }
}
