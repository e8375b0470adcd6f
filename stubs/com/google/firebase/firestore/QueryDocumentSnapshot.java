// Stand-in for Cloud Firestore's query result document (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.gson.Gson;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(Map<String, Object> data) {
        super(data);
    }

    /** Maps the fields onto the class's fields of the same names. */
    public <T> T toObject(Class<T> type) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(getData()), type);
    }
}
