/* Stand-in for the Firebase Realtime Database, which no reachable registry serves: an in-memory tree. */
package com.google.firebase.database;

/** A slash-separated path into the database. */
public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /** Stores the value at this path, a Map as a subtree. */
    public void setValue(Object value) {
        database.set(path, value);
    }

    public void addChildEventListener(ChildEventListener listener) {
        database.listen(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(path, listener);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        FirebaseDatabase.post(() -> listener.onDataChange(new DataSnapshot(path.substring(path.lastIndexOf('/') + 1),
                DataSnapshot.copy(database.get(path), true))));
    }
}
