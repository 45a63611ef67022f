// Replacement for Firebase Firestore (a server): an in-process document store. Not the real SDK.
// Documents live in this process only (one store per process, kept in a static instance): a write is
// seen at once by every later read, and snapshot listeners are called on the main looper once when
// registered and again after each write that changes what they listen to.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Document path ("Users/u1/Main/f1") to its fields. */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, checkPath(collectionPath, true, "collection"));
    }

    // ---- store (package-private) ----

    /** Normalises a slash-separated path and checks its depth, throwing as Firestore does. */
    static String checkPath(String path, boolean collection, String what) {
        if (path == null) {
            throw new NullPointerException("Provided " + what + " path must not be null.");
        }
        if (path.contains("//")) {
            throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain // in them.");
        }
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        if (segments.isEmpty() || (segments.size() % 2 == 1) != collection) {
            throw new IllegalArgumentException("Invalid " + (collection ? "collection" : "document")
                    + " reference. " + (collection ? "Collection" : "Document") + " references must have an "
                    + (collection ? "odd" : "even") + " number of segments, but " + path + " has " + segments.size());
        }
        return String.join("/", segments);
    }

    static String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    synchronized Map<String, Object> read(String documentPath) {
        Map<String, Object> data = documents.get(documentPath);
        return data == null ? null : CustomClassMapper.copyMap(data);
    }

    /** Documents directly in a collection (not in its subcollections), as path to a copy of the data. */
    synchronized Map<String, Map<String, Object>> readCollection(String collectionPath) {
        Map<String, Map<String, Object>> result = new TreeMap<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> entry
                : documents.subMap(prefix, true, prefix + Character.MAX_VALUE, false).entrySet()) {
            if (entry.getKey().indexOf('/', prefix.length()) < 0) {
                result.put(entry.getKey(), CustomClassMapper.copyMap(entry.getValue()));
            }
        }
        return result;
    }

    /** Stores (data != null) or deletes (data == null) a document, then tells the listeners. */
    synchronized void write(String documentPath, Map<String, Object> data) {
        if (data == null) {
            documents.remove(documentPath);
        } else {
            documents.put(documentPath, CustomClassMapper.copyMap(data));
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.refresh(false);
        }
    }

    synchronized ListenerRegistration listen(final Registration registration) {
        registrations.add(registration);
        registration.refresh(true);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                synchronized (FirebaseFirestore.this) {
                    registration.active = false;
                    registrations.remove(registration);
                }
            }
        };
    }

    /** A snapshot listener: works out its snapshot after each write and posts it when it changed. */
    abstract static class Registration {
        volatile boolean active = true;

        /** Called with the store locked; first is true once, on registration. */
        abstract void refresh(boolean first);

        <T> void post(final EventListener<T> listener, final T value) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        listener.onEvent(value, null);
                    }
                }
            });
        }
    }
}
