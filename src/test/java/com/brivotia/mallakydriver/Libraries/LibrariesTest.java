/*
 * Checks three helpers of the Libraries package under Robolectric: Constants' listener lists, its
 * dp-to-pixel conversion, and SessionManager's stored login flag.
 */
package com.brivotia.mallakydriver.Libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {
    @Test
    public void listenersRunInOrderEvenWhenTheValueIsUnchanged() {
        final List<String> heard = new ArrayList<String>();
        // Listeners are expected to run in the order added on every set, even one equal to the
        // current value. The first listener of each pair reads the value, so it must be stored
        // before they run.
        Constants.addHasActiveRequestListener(() -> heard.add("request 1 " + Constants.getHasActiveRequest()));
        Constants.addHasActiveRequestListener(() -> heard.add("request 2"));
        Constants.addStatusListenersListener(() -> heard.add("status 1 " + Constants.getStatus()));
        Constants.addStatusListenersListener(() -> heard.add("status 2"));
        Constants.setHasActiveRequest(true);
        Constants.setHasActiveRequest(true);
        Constants.setStatus("online");
        assertEquals(Arrays.asList("request 1 true", "request 2", "request 1 true", "request 2", "status 1 online", "status 2"), heard);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpScaleByDensityAndRoundToWholePixels() {
        assertEquals(20f, Constants.convertDpToPixel(10f), 0f);
        assertEquals(21f, Constants.convertDpToPixel(10.3f), 0f);
    }

    @Test
    public void loginFlagDefaultsToFalseAndPersists() {
        // Each check uses a new SessionManager, so reading true back shows the flag is stored
        // outside the instance.
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
        assertTrue(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }
}
