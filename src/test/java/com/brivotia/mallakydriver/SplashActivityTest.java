/*
 * Checks which screen SplashActivity opens after loading settings from a local Backend. When the
 * settings url is update it should open UpdateActivity. With no stored driver it should open
 * LoginActivity. With a stored driver whose car type is in Firebase it should open MainActivity.
 * On a failed fetch, malformed settings or no network it should show a no-internet message with a
 * Try Again button instead. start seeds the server and points Constants.SETTINGS_URL at it before
 * the activity is built. next waits for the first started screen and names its class.
 */
package com.brivotia.mallakydriver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.brivotia.mallakydriver.Libraries.Constants;
import com.google.firebase.database.FirebaseDatabase;

import backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Backend backend;

    private SplashActivity start(String data) throws Exception {
        backend = new Backend(new JSONObject(data));
        Constants.SETTINGS_URL = backend.settingsUrl();
        return Robolectric.setupActivity(SplashActivity.class);
    }

    private static String next(SplashActivity splash) throws InterruptedException {
        Host.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // peek leaves the intent queued while waiting and get removes it, so a later null check on
        // getNextStartedActivity sees only screens started afterwards.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    private static boolean offersTryAgain(SplashActivity splash) {
        return splash._no_internet_message.getVisibility() == View.VISIBLE && splash._try_again_button.getVisibility() == View.VISIBLE;
    }

    @After
    public void stop() throws Exception {
        backend.stop();
    }

    @Test
    public void updateUrlOpensUpdateScreen() throws Exception {
        // The Backend keeps a url given in the data, filling in its own api url only when none is
        // given.
        assertEquals(UpdateActivity.class.getName(), next(start("{settings: {url: 'update', help_number: '1'}}")));
    }

    @Test
    public void driverNotLoggedInGetsLoginWithSettingsLoaded() throws Exception {
        SplashActivity splash = start("{settings: {help_number: '19000'}}");
        assertEquals(LoginActivity.class.getName(), next(splash));
        // The screen is expected to copy the settings' url, here the Backend's api url, into
        // API_URL and help_number into Help_Number.
        assertEquals(backend.apiUrl(), Constants.API_URL);
        assertEquals("19000", Constants.Help_Number);
    }

    @Test
    public void loggedInDriverGetsMainOnceHisCarTypeArrives() throws Exception {
        Host.logIn("driver-7", "0100");
        FirebaseDatabase.getInstance().getReference("drivers/driver-7/car_type").setValue("sedan");
        SplashActivity splash = start("{settings: {help_number: '19000'}}");
        assertEquals(MainActivity.class.getName(), next(splash));
        assertEquals("sedan", Constants.Car_Type);
        assertEquals("driver-7", Constants.UserID);

        // A later car type change should neither start another screen nor overwrite Car_Type, so
        // the screen is expected to read it only once.
        FirebaseDatabase.getInstance().getReference("drivers/driver-7/car_type").setValue("van");
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("sedan", Constants.Car_Type);
    }

    @Test
    public void failedOrMalformedSettingsOfferTryAgainWhichFetchesAgain() throws Exception {
        // The Backend answers 200 with only a url added, no help_number, and the screen is
        // expected to treat that as malformed.
        SplashActivity splash = start("{settings: {}}");
        Host.idleUntil(() -> offersTryAgain(splash));
        assertTrue(offersTryAgain(splash));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The path /api/missing splits into three parts, which the Backend matches to nothing and
        // answers with 404.
        Constants.SETTINGS_URL = backend.apiUrl() + "missing";
        splash._try_again_button.performClick();
        Host.idleUntil(() -> offersTryAgain(splash));
        assertTrue(offersTryAgain(splash));
        assertNull(shadowOf(splash).getNextStartedActivity());

        backend.stop();
        // The third attempt, against a good server, should reach login, so Try Again fetches
        // whatever SETTINGS_URL holds at that moment.
        backend = new Backend(new JSONObject("{settings: {help_number: '19000'}}"));
        Constants.SETTINGS_URL = backend.settingsUrl();
        splash._try_again_button.performClick();
        assertEquals(LoginActivity.class.getName(), next(splash));
    }

    @Test
    public void noNetworkOffersTryAgainWithoutFetching() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen is expected to show Try Again without idling. The
        // sleep and idle below give any fetch reply time to arrive and prove none starts a screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = start("{settings: {help_number: '19000'}}");
        assertTrue(offersTryAgain(splash));
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
