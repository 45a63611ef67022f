// Replacement for Firebase Firestore (a server): an in-process document store. Not the real SDK.
// A query over the documents directly in one collection: equality filters, ordering (a document
// without an ordered field is left out, as in Firestore; ties are ordered by document id), cursors
// and a limit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<String> filterFields;
    private final List<Object> filterValues;
    private final List<String> orderFields;
    private final List<Direction> orderDirections;
    private final long limit;
    private final DocumentSnapshot startAfter;
    private final DocumentSnapshot endBefore;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, new ArrayList<String>(), new ArrayList<Object>(),
                new ArrayList<String>(), new ArrayList<Direction>(), -1, null, null);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<String> filterFields,
                  List<Object> filterValues, List<String> orderFields, List<Direction> orderDirections,
                  long limit, DocumentSnapshot startAfter, DocumentSnapshot endBefore) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filterFields = filterFields;
        this.filterValues = filterValues;
        this.orderFields = orderFields;
        this.orderDirections = orderDirections;
        this.limit = limit;
        this.startAfter = startAfter;
        this.endBefore = endBefore;
    }

    private Query copy(long newLimit, DocumentSnapshot newStartAfter, DocumentSnapshot newEndBefore) {
        return new Query(firestore, collectionPath, new ArrayList<>(filterFields), new ArrayList<>(filterValues),
                new ArrayList<>(orderFields), new ArrayList<>(orderDirections), newLimit, newStartAfter, newEndBefore);
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy(limit, startAfter, endBefore);
        query.filterFields.add(field);
        query.filterValues.add(CustomClassMapper.serialize(value));
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        // Call order is not checked here, so orderBy after startAfter or endBefore is accepted and
        // the cursor is compared in the new order, whereas Firestore throws
        // IllegalArgumentException when orderBy follows a start or end cursor.
        Query query = copy(limit, startAfter, endBefore);
        query.orderFields.add(field);
        query.orderDirections.add(direction);
        return query;
    }

    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        return copy(limit, startAfter, endBefore);
    }

    /** Starts after the given document, in this query's order. */
    public Query startAfter(DocumentSnapshot snapshot) {
        // A snapshot of a document that does not exist is accepted here without a check, unlike
        // Firestore, which throws IllegalArgumentException for such a cursor document.
        return copy(limit, snapshot, endBefore);
    }

    /** Ends before the given document, in this query's order. */
    public Query endBefore(DocumentSnapshot snapshot) {
        // Like startAfter, this stub takes a snapshot of a missing document without throwing,
        // where Firestore rejects it.
        return copy(limit, startAfter, snapshot);
    }

    /**
     * The task is already complete when it is returned, unlike Firestore, whose query get()
     * completes later, after the read has finished.
     */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = run();
        return Tasks.forResult(new QuerySnapshot(documents, added(documents)));
    }

    public Task<QuerySnapshot> get(Source source) {
        return get();
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return addSnapshotListener(MetadataChanges.EXCLUDE, listener);
    }

    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges,
                                                    final EventListener<QuerySnapshot> listener) {
        return firestore.listen(new FirebaseFirestore.Registration() {
            private List<QueryDocumentSnapshot> last;

            @Override
            void refresh(boolean first) {
                List<QueryDocumentSnapshot> documents = run();
                if (first) {
                    last = documents;
                    post(listener, new QuerySnapshot(documents, added(documents)));
                } else if (!documents.equals(last)) {
                    List<DocumentChange> changes = changes(last, documents);
                    last = documents;
                    post(listener, new QuerySnapshot(documents, changes));
                }
            }
        });
    }

    // ---- running the query ----

    /** The matching documents in query order. */
    List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : firestore.readCollection(collectionPath).entrySet()) {
            if (matches(entry.getValue())) {
                result.add(new QueryDocumentSnapshot(new DocumentReference(firestore, entry.getKey()), entry.getValue()));
            }
        }
        Comparator<DocumentSnapshot> comparator = comparator();
        Collections.sort(result, comparator);
        List<QueryDocumentSnapshot> bounded = new ArrayList<>();
        for (QueryDocumentSnapshot document : result) {
            if (startAfter != null && comparator.compare(document, startAfter) <= 0) {
                continue;
            }
            if (endBefore != null && comparator.compare(document, endBefore) >= 0) {
                continue;
            }
            if (limit >= 0 && bounded.size() >= limit) {
                break;
            }
            bounded.add(document);
        }
        return bounded;
    }

    private boolean matches(Map<String, Object> data) {
        for (int i = 0; i < filterFields.size(); i++) {
            if (!CustomClassMapper.hasField(data, filterFields.get(i))) {
                return false;
            }
            Object value = CustomClassMapper.getField(data, filterFields.get(i));
            Object wanted = filterValues.get(i);
            if ((value == null) != (wanted == null) || CustomClassMapper.compareValues(value, wanted) != 0) {
                return false;
            }
        }
        for (String field : orderFields) {
            if (!CustomClassMapper.hasField(data, field)) {
                return false;
            }
        }
        return true;
    }

    private Comparator<DocumentSnapshot> comparator() {
        return new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                Map<String, Object> da = a.data == null ? new HashMap<String, Object>() : a.data;
                Map<String, Object> db = b.data == null ? new HashMap<String, Object>() : b.data;
                Direction lastDirection = Direction.ASCENDING;
                for (int i = 0; i < orderFields.size(); i++) {
                    lastDirection = orderDirections.get(i);
                    int c = CustomClassMapper.compareValues(CustomClassMapper.getField(da, orderFields.get(i)),
                            CustomClassMapper.getField(db, orderFields.get(i)));
                    if (c != 0) {
                        return lastDirection == Direction.DESCENDING ? -c : c;
                    }
                }
                int c = CustomClassMapper.comparePaths(a.getReference().getPath(), b.getReference().getPath());
                return lastDirection == Direction.DESCENDING ? -c : c;
            }
        };
    }

    private static List<DocumentChange> added(List<QueryDocumentSnapshot> documents) {
        List<DocumentChange> changes = new ArrayList<>();
        for (int i = 0; i < documents.size(); i++) {
            changes.add(new DocumentChange(documents.get(i), DocumentChange.Type.ADDED, -1, i));
        }
        return changes;
    }

    /**
     * The changes from one result to the next, as Firestore lists them: removals, then additions, then
     * modifications, each in query order, with the positions they take when applied one after another.
     */
    private List<DocumentChange> changes(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
        final Comparator<DocumentSnapshot> comparator = comparator();
        Map<String, QueryDocumentSnapshot> beforeByPath = new HashMap<>();
        for (QueryDocumentSnapshot document : before) {
            beforeByPath.put(document.getReference().getPath(), document);
        }
        Map<String, QueryDocumentSnapshot> afterByPath = new HashMap<>();
        for (QueryDocumentSnapshot document : after) {
            afterByPath.put(document.getReference().getPath(), document);
        }
        List<DocumentChange> removed = new ArrayList<>();
        List<DocumentChange> added = new ArrayList<>();
        List<DocumentChange> modified = new ArrayList<>();
        for (QueryDocumentSnapshot document : before) {
            if (!afterByPath.containsKey(document.getReference().getPath())) {
                removed.add(new DocumentChange(document, DocumentChange.Type.REMOVED, -1, -1));
            }
        }
        for (QueryDocumentSnapshot document : after) {
            QueryDocumentSnapshot old = beforeByPath.get(document.getReference().getPath());
            if (old == null) {
                added.add(new DocumentChange(document, DocumentChange.Type.ADDED, -1, -1));
            } else if (!old.equals(document)) {
                modified.add(new DocumentChange(document, DocumentChange.Type.MODIFIED, -1, -1));
            }
        }
        List<DocumentChange> ordered = new ArrayList<>(removed);
        ordered.addAll(added);
        ordered.addAll(modified);

        // positions: apply each change to the earlier result in turn
        List<DocumentSnapshot> tracker = new ArrayList<DocumentSnapshot>(before);
        List<DocumentChange> changes = new ArrayList<>();
        for (DocumentChange change : ordered) {
            int oldIndex = -1;
            int newIndex = -1;
            String path = change.getDocument().getReference().getPath();
            if (change.getType() != DocumentChange.Type.ADDED) {
                for (int i = 0; i < tracker.size(); i++) {
                    if (tracker.get(i).getReference().getPath().equals(path)) {
                        oldIndex = i;
                        break;
                    }
                }
                tracker.remove(oldIndex);
            }
            if (change.getType() != DocumentChange.Type.REMOVED) {
                newIndex = 0;
                while (newIndex < tracker.size() && comparator.compare(tracker.get(newIndex), change.getDocument()) < 0) {
                    newIndex++;
                }
                tracker.add(newIndex, change.getDocument());
            }
            changes.add(new DocumentChange(change.getDocument(), change.getType(), oldIndex, newIndex));
        }
        return changes;
    }
}
