/*
 * Gives the tests blocking helpers over Robolectric's main looper and the app's local stores. The
 * wait helper advances the looper clock 10 ms and sleeps 10 ms of real time each round, so both
 * posted work and replies from other threads can land. The Firebase read builds on it: it listens
 * to one path and waits for the first delivery. The login helper writes the same SQLite table and
 * session flag the app reads, so it must run before the screen under test is created.
 */
package com.brivotia.mallakydriver;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;

import com.brivotia.mallakydriver.Libraries.SQLiteHandler;
import com.brivotia.mallakydriver.Libraries.SessionManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests and the start share: running the main looper, a logged-in driver, reading the tree. */
class Host {
    /**
     * The condition is first checked after one round, and after about ten seconds the method
     * returns silently; callers assert afterwards.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    static void logIn(String uid, String mobile) {
        ContentValues row = new ContentValues();
        row.put("uid", uid);
        row.put("mobile", mobile);
        // Each call inserts another row; SQLiteHandler.getUserDetails reads only the first one
        // returned.
        new SQLiteHandler(RuntimeEnvironment.getApplication()).getWritableDatabase().insert(SQLiteHandler.TABLE_USER, null, row);
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
    }

    static Object valueAt(String path) throws InterruptedException {
        // Host.class is a marker no snapshot value can equal, so an empty path, which gives null,
        // still counts as arrived.
        final Object[] value = {Host.class};
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(path);
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        ref.addValueEventListener(listener);
        // Firebase delivers listener callbacks on the main looper, so they only run while
        // idleUntil advances it; after ten seconds with no delivery, Host.class itself is
        // returned.
        idleUntil(() -> value[0] != Host.class);
        ref.removeEventListener(listener);
        return value[0];
    }
}
