// Replacement for Firebase Firestore (a server): an in-process document store. Not the real SDK.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/** One document's place ("Users/u1/Main/f1"); reads and writes go to the in-process store. */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore,
                path + "/" + FirebaseFirestore.checkPath(collectionPath, true, "collection"));
    }

    /**
     * The task is already complete when it is returned, unlike Firestore, where get() completes
     * later, once the read from the server or the local cache has finished.
     */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, firestore.read(path)));
    }

    /** Replaces the document with the fields of a Map or an object (see CustomClassMapper). */
    public Task<Void> set(Object data) {
        Map<String, Object> fields;
        try {
            fields = CustomClassMapper.serializeToMap(data);
        } catch (IllegalArgumentException e) {
            return Tasks.forException(e);
        }
        firestore.write(path, fields);
        // The write is applied before this returns and the task is already complete, whereas a
        // Firestore write task completes only once the server acknowledges the write.
        return Tasks.forResult(null);
    }

    /** Changes the named fields (dotted names reach into maps); fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        synchronized (firestore) {
            Map<String, Object> fields = firestore.read(path);
            if (fields == null) {
                return Tasks.forException(new FirebaseFirestoreException(
                        "NOT_FOUND: No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND));
            }
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                Object value = entry.getValue();
                value = value instanceof FieldValue
                        ? ((FieldValue) value).applyTo(CustomClassMapper.getField(fields, entry.getKey()))
                        : CustomClassMapper.serialize(value);
                CustomClassMapper.setField(fields, entry.getKey(), value);
            }
            firestore.write(path, fields);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new HashMap<>();
        data.put(field, value);
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update().  There must be an even number of arguments that alternate between field names and values");
        }
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(data);
    }

    /** Deletes the document (its subcollections stay, as in Firestore). */
    public Task<Void> delete() {
        firestore.write(path, null);
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(final EventListener<DocumentSnapshot> listener) {
        return firestore.listen(new FirebaseFirestore.Registration() {
            private Map<String, Object> last;

            @Override
            void refresh(boolean first) {
                Map<String, Object> data = firestore.read(path);
                if (first || (data == null ? last != null : !data.equals(last))) {
                    last = data;
                    post(listener, new DocumentSnapshot(DocumentReference.this, data));
                }
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path)
                && ((DocumentReference) o).firestore == firestore;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
