/*
 * Runs HistoryActivity under Robolectric against a local Backend HTTP server seeded with rides,
 * and checks its paged list and its back button. start fills the server, points Constants.API_URL
 * at it and stores driver-h before the activity is built, so the screen's first fetch goes to that
 * server as that driver. stop shuts the server after each test. Replies come from another thread,
 * so the list test advances the main looper through Host.idleUntil before each check.
 */
package com.brivotia.mallakydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.brivotia.mallakydriver.Libraries.Constants;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private Backend backend;
    private HistoryActivity history;

    @Before
    public void start() throws Exception {
        // 12 rides of this driver, a day apart, and one of another driver
        JSONArray rides = new JSONArray();
        // Days 10 to 21 give 12 rides, all two-digit days, so the string dates sort like real
        // ones; day 21 gives distance 21 / 2.0 = 10.5, duration 21 and fare 21 * 3 = 63, the
        // values the first row is checked against.
        for (int day = 10; day < 22; day++) {
            rides.put(new JSONObject().put("driver", "driver-h").put("ClientName", "Client " + day).put("RideDate", "2026-11-" + day)
                    .put("RideDistance", "" + day / 2.0).put("RideDuration", "" + day).put("FareTotal", "" + day * 3));
        }
        // This ride is dated after all of driver-h's, so it would come first if the list were not
        // filtered by driver.
        rides.put(new JSONObject("{driver: 'driver-x', ClientName: 'Other', RideDate: '2026-12-01', RideDistance: '1', RideDuration: '1', FareTotal: '1'}"));
        backend = new Backend(new JSONObject().put("rides", rides));
        Constants.API_URL = backend.apiUrl();
        Host.logIn("driver-h", "0100");
        history = Robolectric.setupActivity(HistoryActivity.class);
    }

    @After
    public void stop() throws Exception {
        backend.stop();
    }

    /**
     * findViewHolderForAdapterPosition gives null for rows not laid out, so this only reads rows
     * on screen.
     */
    private String text(int position, int id) {
        return ((TextView) history.historyRecycleView.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRidesNewestFirstAndLoadsThePagesBelow() throws Exception {
        // Host.idleUntil returns after ten seconds even if the condition never held, so on a
        // timeout the asserts below fail.
        Host.idleUntil(() -> history.adapter.getItemCount() == 10 && !history.dialog.isShowing());
        assertEquals(10, history.adapter.getItemCount());
        assertEquals("Client 21", text(0, R.id.ClientName));
        assertEquals("2026-11-21", text(0, R.id.RideDate));
        assertEquals("10.5 km", text(0, R.id.RideDistance));
        assertEquals("21 min", text(0, R.id.RideDuration));
        assertEquals("63 EGP", text(0, R.id.FareTotal));

        // Scrolling far past the end is expected to fetch page 2, offset 10, which holds the two
        // oldest rides, so the count becomes 12 with Client 10 last.
        history.historyRecycleView.scrollBy(0, 10000);
        Host.idleUntil(() -> history.adapter.getItemCount() == 12);
        assertEquals(2, history.page);
        assertEquals("Client 10", history.adapter.historyItems.get(11).ClientName);

        // The Backend answers page 3 with no_more, for which the screen is expected to show the
        // no-more-rides toast.
        history.historyRecycleView.scrollBy(0, 10000);
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(history.getString(R.string.no_more_rides), ShadowToast.getTextOfLatestToast());
        // Scrolling again after the last page is expected to fetch nothing more: the page stays 3
        // and the count 12.
        history.historyRecycleView.scrollBy(0, -10000);
        history.historyRecycleView.scrollBy(0, 10000);
        assertEquals(3, history.page);
        assertEquals(12, history.adapter.getItemCount());
    }

    @Test
    public void backButtonClosesTheScreen() {
        history.backButton.performClick();
        assertTrue(history.isFinishing());
    }
}
