// Stand-in for Cloud Firestore, a server that can't be had here: a small working in-memory document
// store for the process. Results come back as real gms Tasks, whose listeners run on the main thread.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * Any path is accepted here, while Firestore throws for a path that does not name a
     * collection.
     */
    public synchronized CollectionReference collection(String path) {
        Map<String, Map<String, Object>> documents = collections.get(path);
        if (documents == null) {
            // documents are kept in id order, as Firestore returns them when no order is asked
            documents = new TreeMap<>();
            collections.put(path, documents);
        }
        return new CollectionReference(documents);
    }
}
