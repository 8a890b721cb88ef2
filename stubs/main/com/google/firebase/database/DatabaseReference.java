/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a path in the tree.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Firebase, setValue and removeValue here return nothing rather than a Task, and child
 * accepts keys containing '.', '#' or '$', which Firebase rejects.
 */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    public void setValue(Object value) {
        database.write(Collections.singletonMap(path, value), this, null);
    }

    public void removeValue() {
        setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        database.write(Collections.singletonMap(path, (Object) null), this, listener);
    }

    public void updateChildren(Map<String, Object> children, CompletionListener listener) {
        Map<String, Object> values = new HashMap<String, Object>();
        for (Map.Entry<String, Object> child : children.entrySet()) {
            values.put(path + "/" + child.getKey(), child.getValue());
        }
        database.write(values, this, listener);
    }
}
