/*
 * Checks InvoiceActivity against a local Backend that serves three trips, plus the Firebase
 * Realtime Database writes the screen is expected to make when it settles a trip. Each test opens
 * the screen with a RequestID extra and waits for its progress dialog to close. The Backend
 * answers end_trip_request only when the Base64 part of the path decodes to the trip's mobile and
 * driver joined by a slash. For the logged-in driver that is 0100/driver-i, so trip R3, with
 * 0199/driver-j, tests the refusal.
 */
package com.brivotia.mallakydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.brivotia.mallakydriver.Libraries.Constants;
import com.google.firebase.database.FirebaseDatabase;

import backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InvoiceActivityTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        // R1 has a note, so its note views should show. R2 has an empty note, so they should be
        // hidden.
        backend = new Backend(new JSONObject("{trips: ["
                + "{id: 'R1', driver: 'driver-i', mobile: '0100', client: 'Mona', clientID: 'client-1', clientCredit: '15', driverCredit: '310',"
                + " driverNote: 'Paid in cash', fare: {total: '42', distance: '6.5', time: '18'}},"
                + "{id: 'R2', driver: 'driver-i', mobile: '0100', client: 'Karim', clientID: 'client-2', clientCredit: '0', driverCredit: '320',"
                + " driverNote: '', fare: {total: '20', distance: '2', time: '7'}},"
                + "{id: 'R3', driver: 'driver-j', mobile: '0199', client: 'Sara', clientID: 'client-3', clientCredit: '5', driverCredit: '90',"
                + " driverNote: '', fare: {total: '30', distance: '4', time: '9'}}]}"));
        Constants.API_URL = backend.apiUrl();
        Host.logIn("driver-i", "0100");
        // Clears any credit written under this driver before the test, so the null check in the
        // other-driver test passes only if that test wrote nothing itself.
        FirebaseDatabase.getInstance().getReference("drivers/driver-i").removeValue();
    }

    @After
    public void stop() throws Exception {
        backend.stop();
    }

    /**
     * setup runs create, start and resume. The dialog is expected to close whether the trip loads
     * or is refused.
     */
    private static InvoiceActivity invoice(String requestID) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvoiceActivity.class).putExtra("RequestID", requestID);
        InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, intent).setup().get();
        Host.idleUntil(() -> !invoice.dialog.isShowing());
        return invoice;
    }

    @Test
    public void showsTheFareAndSettlesTheTrip() throws Exception {
        // Set first so the test can see the screen clear it; the screen is expected to copy
        // driverCredit 310 to the driver's credit and clientCredit 15 to the client's credit, and
        // to move R1 from activeRequest to recentRequest.
        FirebaseDatabase.getInstance().getReference("clients/client-1/activeRequest").setValue("R1");
        InvoiceActivity invoice = invoice("R1");
        assertEquals("Mona", invoice.clientName.getText().toString());
        assertEquals("42 EGP", invoice.total.getText().toString());
        assertEquals("6.5 km in 18 min", invoice.distance.getText().toString());
        assertEquals("Paid in cash", invoice.driver_note.getText().toString());
        assertEquals(View.VISIBLE, invoice.driver_note.getVisibility());
        assertEquals(View.VISIBLE, invoice.driver_note_title.getVisibility());
        assertEquals("310", Host.valueAt("drivers/driver-i/credit"));
        assertEquals("R1", Host.valueAt("clients/client-1/recentRequest"));
        assertEquals("15", Host.valueAt("clients/client-1/credit"));
        assertNull(Host.valueAt("clients/client-1/activeRequest"));

        // Back is expected to be ignored; only the rating button closes the screen.
        invoice.onBackPressed();
        assertFalse(invoice.isFinishing());
        invoice.findViewById(R.id.submit_rating).performClick();
        assertTrue(invoice.isFinishing());
    }

    @Test
    public void noteStaysHiddenWhenThereIsNone() throws Exception {
        InvoiceActivity invoice = invoice("R2");
        assertEquals("Karim", invoice.clientName.getText().toString());
        assertEquals(View.GONE, invoice.driver_note.getVisibility());
        assertEquals(View.GONE, invoice.driver_note_title.getVisibility());
    }

    @Test
    public void tripOfAnotherDriverWritesNothing() throws Exception {
        InvoiceActivity invoice = invoice("R3");
        assertFalse(invoice.dialog.isShowing());
        // On refusal the name stays empty and nothing is written under drivers/driver-i or
        // clients/client-3.
        assertEquals("", invoice.clientName.getText().toString());
        assertNull(Host.valueAt("drivers/driver-i/credit"));
        assertNull(Host.valueAt("clients/client-3"));
    }
}
