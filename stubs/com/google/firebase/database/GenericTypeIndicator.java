/* Stand-in for the Firebase Realtime Database, which no reachable registry serves: an in-memory tree. */
package com.google.firebase.database;

/** Subclassed to name the type that DataSnapshot.getValue returns. */
public abstract class GenericTypeIndicator<T> {
}
