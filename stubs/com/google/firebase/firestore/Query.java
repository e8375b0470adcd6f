// Stand-in for Cloud Firestore's query (see FirebaseFirestore): one equality filter, one order and a
// limit, as the app asks. Numbers compare by value, so an Integer 3 matches a stored 3 or 3.0.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final Map<String, Map<String, Object>> documents;
    private final String whereField;
    private final Object whereValue;
    private final String orderField;
    private final boolean descending;
    private final int limit;

    Query(Map<String, Map<String, Object>> documents, String whereField, Object whereValue,
          String orderField, boolean descending, int limit) {
        this.documents = documents;
        this.whereField = whereField;
        this.whereValue = whereValue;
        this.orderField = orderField;
        this.descending = descending;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        // A second whereEqualTo replaces the first here, unlike Firestore, which combines all
        // filters.
        return new Query(documents, field, value, orderField, descending, limit);
    }

    public Query orderBy(String field, Direction direction) {
        // Likewise a second orderBy replaces the first, where Firestore adds it as a tiebreak.
        return new Query(documents, whereField, whereValue, field, direction == Direction.DESCENDING, limit);
    }

    public Query limit(long count) {
        return new Query(documents, whereField, whereValue, orderField, descending, (int) count);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (documents) {
            for (Map<String, Object> data : documents.values()) {
                // A missing field reads as null, so whereEqualTo(field, null) matches documents
                // lacking it, unlike Firestore, which leaves them out.
                boolean matches = whereField == null || compare(data.get(whereField), whereValue) == 0;
                // Firestore leaves out of an ordered query the documents that lack its field
                if (matches && (orderField == null || data.containsKey(orderField))) {
                    found.add(new QueryDocumentSnapshot(data));
                }
            }
        }
        if (orderField != null) {
            Collections.sort(found, new Comparator<QueryDocumentSnapshot>() {
                @Override
                public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                    int order = Query.compare(a.getData().get(orderField), b.getData().get(orderField));
                    return descending ? -order : order;
                }
            });
        }
        return Tasks.forResult(new QuerySnapshot(found.subList(0, Math.min(limit, found.size()))));
    }

    /** Numbers by value, other values of one kind by their own order, else by kind (null first). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return a.getClass().getName().compareTo(b.getClass().getName());
    }
}
