/* Stand-in for the Firebase Realtime Database, which no reachable registry serves: an in-memory tree. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The data at one key, as it was when the snapshot was taken. */
public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** The children in the server's key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    /** A subtree comes as a fresh HashMap; a leaf as its stored value. */
    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        return (T) copy(value, false);
    }

    /** Copies a subtree, into key-ordered maps for the tree or into HashMaps for the app. */
    static Object copy(Object value, boolean ordered) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = ordered ? FirebaseDatabase.newTree() : new HashMap<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
            copy.put(child.getKey(), copy(child.getValue(), ordered));
        }
        return copy;
    }
}
