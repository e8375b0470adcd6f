// Stand-in for Cloud Firestore's collection (see FirebaseFirestore): a query over all its documents.
package com.google.firebase.firestore;

import java.util.Map;

public class CollectionReference extends Query {

    CollectionReference(Map<String, Map<String, Object>> documents) {
        super(documents, null, null, null, false, Integer.MAX_VALUE);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(documents, id);
    }
}
