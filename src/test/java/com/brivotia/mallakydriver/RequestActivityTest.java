/*
 * Drives RequestActivity, the screen that offers a driver a request to accept or decline, through
 * Firebase Realtime Database paths under a separate driver id for each test. Each test sets
 * activeRequest/requestStatus to Waiting and opens the screen with a client address. Accepting,
 * declining, letting the countdown run out and the client cancelling each end with the screen
 * finishing and a checked value in the tree. The main looper clock is moved by hand, so countdown
 * steps run only as a test idles it.
 */
package com.brivotia.mallakydriver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brivotia.mallakydriver.Libraries.Constants;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RequestActivityTest {
    private static int drivers;
    private String driver;
    private ActivityController<RequestActivity> controller;
    private RequestActivity request;

    @Before
    public void start() {
        // frames only as the test moves the clock, so the progress animation does not run it out
        ShadowChoreographer.setPaused(true);
        // ShadowMediaPlayer does not accept a data source it has no media info for; this registers
        // the new_request sound as 300 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.brivotia.mallakydriver/" + R.raw.new_request),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        // a driver of his own for each test, so no earlier screen hears this one's writes
        Constants.UserID = "driver-" + ++drivers;
        driver = "drivers/" + Constants.UserID;
        // Written before the screen is built, so the screen's status listener starts from Waiting.
        FirebaseDatabase.getInstance().getReference(driver + "/activeRequest/requestStatus").setValue("Waiting");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestActivity.class).putExtra("ClientAddress", "12 Tahrir Square");
        controller = Robolectric.buildActivity(RequestActivity.class, intent).setup();
        request = controller.get();
    }

    @Test
    public void showsAddressAndCountdownAndIgnoresBack() {
        assertEquals("12 Tahrir Square", request.riderAddress.getText().toString());
        // One second in, the countdown is expected to read 24 SEC, so it starts at 25 and shows
        // whole seconds left.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("24 SEC", request.requestSeconds.getText().toString());
        assertTrue(request.mp.isPlaying());
        request.onBackPressed();
        assertFalse(request.isFinishing());
    }

    @Test
    public void acceptSetsDriverBusyAndRequestAccepted() throws Exception {
        request.acceptRequest.performClick();
        // Waiting until the screen finishes gives its Firebase writes time to land before they are
        // read.
        Host.idleUntil(request::isFinishing);
        assertEquals("busy", Host.valueAt(driver + "/status"));
        assertEquals("DriverAccepted", Host.valueAt(driver + "/activeRequest/requestStatus"));
        assertFalse(request.mp.isPlaying());
        assertTrue(request.isFinishing());
    }

    @Test
    public void closedScreenIgnoresLaterCancelling() throws Exception {
        request.acceptRequest.performClick();
        Host.idleUntil(request::isFinishing);
        // Destroys the screen fully; the later cancel must bring no toast, so the screen's status
        // listener is expected to be gone after destroy.
        controller.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference(driver + "/activeRequest/requestStatus").setValue("ClientCancelled");
        assertEquals("ClientCancelled", Host.valueAt(driver + "/activeRequest/requestStatus"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void declineMarksRequestNotAccepted() throws Exception {
        request.cancelRequest.performClick();
        // Accept is expected to be disabled at once, before the screen finishes.
        assertFalse(request.acceptRequest.isEnabled());
        Host.idleUntil(request::isFinishing);
        assertEquals("DriverNotAccepted", Host.valueAt(driver + "/activeRequest/requestStatus"));
        assertTrue(request.isFinishing());
    }

    @Test
    public void noChoiceIn25SecondsDeclines() throws Exception {
        // Advancing 25 seconds runs the whole countdown, which is expected to decline and stop the
        // sound.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(25));
        Host.idleUntil(request::isFinishing);
        assertEquals("DriverNotAccepted", Host.valueAt(driver + "/activeRequest/requestStatus"));
        assertFalse(request.mp.isPlaying());
        assertTrue(request.isFinishing());
    }

    @Test
    public void clientCancellingClosesTheScreen() throws Exception {
        FirebaseDatabase.getInstance().getReference(driver + "/activeRequest/requestStatus").setValue("ClientCancelled");
        Host.idleUntil(request::isFinishing);
        assertEquals(request.getString(R.string.client_cancelled), ShadowToast.getTextOfLatestToast());
        // A client cancel is expected to remove the whole activeRequest node, not only change its
        // status.
        assertNull(Host.valueAt(driver + "/activeRequest"));
        assertTrue(request.isFinishing());
    }
}
