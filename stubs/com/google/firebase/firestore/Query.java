// Stand-in for Firebase Firestore, which no registry serves: an immutable filter and sort over an in-memory collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class Query {
  public enum Direction { ASCENDING, DESCENDING }

  final String collectionPath;
  private final List<Object[]> filters; // {field, stored value}
  private final List<Object[]> orders;  // {field, Direction}

  Query(String collectionPath, List<Object[]> filters, List<Object[]> orders) {
    this.collectionPath = collectionPath;
    this.filters = Collections.unmodifiableList(filters);
    this.orders = Collections.unmodifiableList(orders);
  }

  public Query whereEqualTo(String field, Object value) {
    Objects.requireNonNull(field, "Provided field path must not be null.");
    List<Object[]> more = new ArrayList<>(filters);
    more.add(new Object[] {field, ObjectMapping.toStored(value, 0)});
    return new Query(collectionPath, more, orders);
  }

  public Query orderBy(String field, Direction direction) {
    Objects.requireNonNull(field, "Provided field path must not be null.");
    Objects.requireNonNull(direction, "Provided direction must not be null.");
    List<Object[]> more = new ArrayList<>(orders);
    more.add(new Object[] {field, direction});
    return new Query(collectionPath, filters, more);
  }

  public Task<QuerySnapshot> get() {
    List<DocumentSnapshot> result = new ArrayList<>();
    for (DocumentSnapshot doc : MemoryStore.list(collectionPath)) {
      if (matches(doc)) {
        result.add(doc);
      }
    }
    Direction last = Direction.ASCENDING;
    Comparator<DocumentSnapshot> order = null;
    for (Object[] o : orders) {
      String field = (String) o[0];
      last = (Direction) o[1];
      Comparator<DocumentSnapshot> byField =
          (a, b) -> compareValues(ObjectMapping.getPath(a.data, field),
              ObjectMapping.getPath(b.data, field));
      if (last == Direction.DESCENDING) {
        byField = byField.reversed();
      }
      order = order == null ? byField : order.thenComparing(byField);
    }
    // Ties (and unordered queries) go by document id, in the direction of the last orderBy.
    Comparator<DocumentSnapshot> byId = Comparator.comparing(DocumentSnapshot::getId);
    if (last == Direction.DESCENDING) {
      byId = byId.reversed();
    }
    result.sort(order == null ? byId : order.thenComparing(byId));
    // The returned task is already complete when get() returns, unlike the real Firestore, whose
    // get() completes later, once the server or local cache has been read.
    return Tasks.forResult(new QuerySnapshot(result));
  }

  private boolean matches(DocumentSnapshot doc) {
    for (Object[] filter : filters) {
      String field = (String) filter[0];
      if (!ObjectMapping.hasPath(doc.data, field)
          || !valuesEqual(ObjectMapping.getPath(doc.data, field), filter[1])) {
        return false;
      }
    }
    for (Object[] o : orders) {
      if (!ObjectMapping.hasPath(doc.data, (String) o[0])) {
        return false; // an ordered result leaves out documents lacking the field
      }
    }
    return true;
  }

  private static boolean valuesEqual(Object a, Object b) {
    if (a instanceof Number && b instanceof Number) {
      return compareNumbers((Number) a, (Number) b) == 0;
    }
    return Objects.equals(a, b);
  }

  private static int compareNumbers(Number a, Number b) {
    if (isIntegral(a) && isIntegral(b)) {
      return Long.compare(a.longValue(), b.longValue());
    }
    // Double.compare puts NaN after every other number, whereas Firestore orders NaN before all
    // other numbers.
    return Double.compare(a.doubleValue(), b.doubleValue());
  }

  private static boolean isIntegral(Number n) {
    return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
  }

  /** Values of different kinds sort as Firestore ranks them: null, boolean, number, date, string. */
  private static int rank(Object v) {
    if (v == null) return 0;
    if (v instanceof Boolean) return 1;
    if (v instanceof Number) return 2;
    if (v instanceof Date) return 3;
    if (v instanceof String) return 4;
    return 5;
  }

  private static int compareValues(Object a, Object b) {
    int ra = rank(a);
    int rb = rank(b);
    if (ra != rb) return Integer.compare(ra, rb);
    switch (ra) {
      case 1: return Boolean.compare((Boolean) a, (Boolean) b);
      case 2: return compareNumbers((Number) a, (Number) b);
      case 3: return ((Date) a).compareTo((Date) b);
      case 4: return ((String) a).compareTo((String) b);
      // Lists, maps and any other kind compare equal to each other here, whereas Firestore still
      // orders blobs, references, geopoints, arrays and maps within their own kinds.
      default: return 0;
    }
  }
}
