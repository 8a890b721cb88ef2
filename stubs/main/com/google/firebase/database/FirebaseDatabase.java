/*
 * Stand-in for the Firebase Realtime Database client, which no reachable registry serves: one
 * in-memory tree for the process, with the members that the app calls. A value listener gets the
 * current value when it is added and again after each write that touches its path; null deletes;
 * completion listeners run after the write; every callback runs on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private final Map<String, Object> root = new HashMap<String, Object>();
    private final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<Map.Entry<String, ValueEventListener>>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    void listen(String path, ValueEventListener listener) {
        Map.Entry<String, ValueEventListener> entry = new AbstractMap.SimpleEntry<String, ValueEventListener>(path, listener);
        listeners.add(entry);
        notify(entry, copy(get(path)));
    }

    void unlisten(String path, ValueEventListener listener) {
        listeners.remove(new AbstractMap.SimpleEntry<String, ValueEventListener>(path, listener));
    }

    // Writes each path's value, then tells the listeners whose path it touches, then "done"
    void write(Map<String, Object> values, final DatabaseReference ref, final DatabaseReference.CompletionListener done) {
        for (Map.Entry<String, Object> value : values.entrySet()) {
            put(value.getKey(), copy(value.getValue()));
        }
        for (Map.Entry<String, ValueEventListener> entry : listeners) {
            for (String path : values.keySet()) {
                if (touches(entry.getKey(), path)) {
                    notify(entry, copy(get(entry.getKey())));
                    break;
                }
            }
        }
        if (done != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    done.onComplete(null, ref);
                }
            });
        }
    }

    private void notify(final Map.Entry<String, ValueEventListener> entry, final Object value) {
        post(new Runnable() {
            @Override
            public void run() {
                // a listener removed before its turn hears nothing more
                if (listeners.contains(entry)) {
                    entry.getValue().onDataChange(new DataSnapshot(value));
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static boolean touches(String a, String b) {
        return a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private void put(String path, Object value) {
        String[] keys = path.split("/");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new HashMap<String, Object>();
                node.put(keys[i], child);
            }
            node = (Map<String, Object>) child;
        }
        if (value == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], value);
        }
    }

    // Maps are copied all the way down, so no caller shares a node with the tree
    private static Object copy(Object value) {
        // A value that is not a map is stored as given and shared with the caller. So an Integer
        // or a plain object comes back as itself, whereas Firebase would give back a Long or a
        // Map.
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new HashMap<String, Object>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            if (entry.getValue() != null) {
                copy.put((String) entry.getKey(), copy(entry.getValue()));
            }
        }
        return copy;
    }
}
