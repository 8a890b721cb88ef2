/*
 * Opens SplashActivity once against a Backend loaded with data.json and prints where it ended. It
 * prints the settings copied into Constants, then either the next screen's short class name or the
 * no-internet message and Try Again text. It makes no assertions.
 */
package com.brivotia.mallakydriver;

import static org.robolectric.Shadows.shadowOf;

import com.brivotia.mallakydriver.Libraries.Constants;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the launcher screen against the backend stand-in and its shipped data. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() throws Exception {
        Backend backend = new Backend(Backend.shippedData());
        Constants.SETTINGS_URL = backend.settingsUrl();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Waits up to ten seconds for either outcome: a started screen or a shown Try Again
        // button.
        Host.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null || splash._try_again_button.isShown());
        System.out.println("Settings: API_URL=" + Constants.API_URL + " Help_Number=" + Constants.Help_Number);
        System.out.println("Screen reached: " + (splash._try_again_button.isShown() ? "SplashActivity, showing " + splash._no_internet_message.getText()
                + " and " + splash._try_again_button.getText() : shadowOf(splash).getNextStartedActivity().getComponent().getShortClassName()));
        backend.stop();
    }
}
