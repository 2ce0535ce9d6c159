// Stand-in for Firebase Firestore, which no registry serves: the shared in-memory map of documents.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Documents keyed by "collection/id"; every value going in or out is a deep copy. */
final class MemoryStore {
  private static final Map<String, Map<String, Object>> DOCUMENTS = new HashMap<>();

  private MemoryStore() {
  }

  /** Number of non-empty "/"-separated segments; -1 when a segment is empty. */
  static int segments(String path) {
    if (path.isEmpty()) {
      return -1;
    }
    String[] parts = path.split("/", -1);
    for (String part : parts) {
      if (part.isEmpty()) {
        return -1;
      }
    }
    return parts.length;
  }

  /** A copy of the document, or null when it does not exist. */
  static synchronized Map<String, Object> get(String path) {
    Map<String, Object> data = DOCUMENTS.get(path);
    return data == null ? null : ObjectMapping.copyMap(data);
  }

  static synchronized void putAll(Map<String, Map<String, Object>> writes) {
    for (Map.Entry<String, Map<String, Object>> write : writes.entrySet()) {
      DOCUMENTS.put(write.getKey(), ObjectMapping.copyMap(write.getValue()));
    }
  }

  /** Sets the given (possibly dotted) fields; false when the document does not exist. */
  static synchronized boolean update(String path, Map<String, Object> changes) {
    Map<String, Object> data = DOCUMENTS.get(path);
    if (data == null) {
      return false;
    }
    for (Map.Entry<String, Object> change : changes.entrySet()) {
      ObjectMapping.putPath(data, change.getKey(), ObjectMapping.copyValue(change.getValue()));
    }
    return true;
  }

  /** Copies of the documents directly inside the collection, as (id, data) snapshots. */
  static synchronized List<DocumentSnapshot> list(String collectionPath) {
    String prefix = collectionPath + "/";
    List<DocumentSnapshot> result = new ArrayList<>();
    for (Map.Entry<String, Map<String, Object>> doc : DOCUMENTS.entrySet()) {
      String key = doc.getKey();
      if (key.startsWith(prefix) && key.indexOf('/', prefix.length()) < 0) {
        result.add(new DocumentSnapshot(key.substring(prefix.length()),
            ObjectMapping.copyMap(doc.getValue())));
      }
    }
    return result;
  }
}
