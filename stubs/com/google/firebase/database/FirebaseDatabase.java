/* Stand-in for the Firebase Realtime Database, which no reachable registry serves: an in-memory tree. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One database per process. It starts with the JSON file named by the system property
 * firebase.database.json, else empty. Listeners are called on the main thread, after the call
 * that asked for them, as the real client delivers them.
 */
public class FirebaseDatabase {

    /** The server's key order: whole numbers first, by value, then the other keys as strings. */
    private static final Comparator<String> KEY_ORDER = (a, b) -> {
        boolean numberA = a.matches("0|-?[1-9]\\d{0,8}");
        boolean numberB = b.matches("0|-?[1-9]\\d{0,8}");
        if (numberA && numberB) {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        }
        return numberA != numberB ? (numberA ? -1 : 1) : a.compareTo(b);
    };

    private static FirebaseDatabase instance;

    private final Map<String, Object> root = newTree();
    private final Map<String, List<ChildEventListener>> childListeners = new HashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String file = System.getProperty("firebase.database.json");
            if (file != null) {
                try {
                    String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
                    instance.root.putAll((Map<String, Object>) fromJson(new JSONObject(json)));
                } catch (IOException | JSONException e) {
                    throw new IllegalStateException("Cannot read the database file " + file, e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    static Map<String, Object> newTree() {
        return new TreeMap<>(KEY_ORDER);
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    Object get(String path) {
        Object node = root;
        for (String key : keys(path)) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        }
        return node;
    }

    void set(String path, Object value) {
        Map<String, Object> before = new HashMap<>();
        for (String listened : childListeners.keySet()) {
            before.put(listened, DataSnapshot.copy(get(listened), true));
        }
        String[] keys = keys(path);
        Map<String, Object> parent = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(parent.get(keys[i]) instanceof Map)) {
                parent.put(keys[i], newTree());
            }
            parent = (Map<String, Object>) parent.get(keys[i]);
        }
        // A null value is kept here as a null entry, whereas Firebase deletes the node at that
        // path when it is set to null.
        parent.put(keys[keys.length - 1], DataSnapshot.copy(value, true));
        for (Map.Entry<String, List<ChildEventListener>> listened : childListeners.entrySet()) {
            tell(listened.getValue(), before.get(listened.getKey()), get(listened.getKey()));
        }
    }

    private static String[] keys(String path) {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }

    void listen(String path, ChildEventListener listener) {
        childListeners.computeIfAbsent(path, key -> new ArrayList<>()).add(listener);
        tell(Collections.singletonList(listener), null, get(path));
    }

    void unlisten(String path, ChildEventListener listener) {
        childListeners.getOrDefault(path, new ArrayList<>()).remove(listener);
    }

    /** Tells the listeners which children were added or changed between two states. */
    private static void tell(List<ChildEventListener> listeners, Object before, Object after) {
        Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : newTree();
        Map<String, Object> now = after instanceof Map ? (Map<String, Object>) after : newTree();
        String previous = null;
        // Only added and changed children are reported. Firebase also calls onChildRemoved when a
        // child disappears and onChildMoved when one changes position, and this stub never calls
        // either.
        for (Map.Entry<String, Object> child : now.entrySet()) {
            final DataSnapshot snapshot = new DataSnapshot(child.getKey(), DataSnapshot.copy(child.getValue(), true));
            final String previousChildName = previous;
            for (final ChildEventListener listener : listeners) {
                if (!old.containsKey(child.getKey())) {
                    post(() -> listener.onChildAdded(snapshot, previousChildName));
                } else if (!old.get(child.getKey()).equals(child.getValue())) {
                    post(() -> listener.onChildChanged(snapshot, previousChildName));
                }
            }
            previous = child.getKey();
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        if (!(json instanceof JSONObject)) {
            return json;
        }
        Map<String, Object> tree = newTree();
        JSONObject object = (JSONObject) json;
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            tree.put(key, fromJson(object.get(key)));
        }
        return tree;
    }
}
