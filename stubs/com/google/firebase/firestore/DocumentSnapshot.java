// Stand-in for Firebase Firestore, which no registry serves: a read copy of one in-memory document.
package com.google.firebase.firestore;

import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {
  private final String id;
  final Map<String, Object> data; // null when the document does not exist; read-only here

  DocumentSnapshot(String id, Map<String, Object> data) {
    this.id = id;
    this.data = data;
  }

  public boolean exists() {
    return data != null;
  }

  public String getId() {
    return id;
  }

  public <T> T toObject(Class<T> valueType) {
    return data == null ? null : ObjectMapping.toObject(data, valueType);
  }

  public Object get(String field) {
    return data == null ? null : ObjectMapping.copyValue(ObjectMapping.getPath(data, field));
  }

  public Date getDate(String field) {
    Object value = get(field);
    if (value != null && !(value instanceof Date)) {
      throw new RuntimeException("Field '" + field + "' is not a java.util.Date");
    }
    return (Date) value;
  }

}
