// Replacement for Firebase Firestore (a server): an in-process document store. Not the real SDK.
package com.google.firebase.firestore;

import java.util.Map;

/** The data of one document at the time it was read (null data: the document does not exist). */
public class DocumentSnapshot {
    private final DocumentReference reference;
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public String getString(String field) {
        return (String) typed(field, String.class);
    }

    public Long getLong(String field) {
        Number value = (Number) typed(field, Number.class);
        return value == null ? null : value.longValue();
    }

    public Boolean getBoolean(String field) {
        return (Boolean) typed(field, Boolean.class);
    }

    /** The document mapped to an object of the class (public no-arg constructor, setters or fields). */
    public <T> T toObject(Class<T> valueType) {
        if (data == null) {
            return null;
        }
        return CustomClassMapper.toObject(data, valueType);
    }

    private Object typed(String field, Class<?> type) {
        Object value = data == null ? null : CustomClassMapper.getField(data, field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DocumentSnapshot)) {
            return false;
        }
        DocumentSnapshot other = (DocumentSnapshot) o;
        return reference.equals(other.reference)
                && (data == null ? other.data == null : data.equals(other.data));
    }

    @Override
    public int hashCode() {
        return reference.hashCode();
    }
}
