/*
 * Shows the fare summary for a ride that has just ended and applies its credit changes to
 * Firebase. onCreate reads the RequestID extra plus the driver's uid and mobile from the local
 * SQLite store, then loadRideDetails calls the end_trip_request endpoint under a progress dialog.
 * On success it fills the client name, total, distance and time, writes the driver's new credit
 * under drivers/<uid>, and moves the client from an active request to a recent one with their new
 * credit, hiding the dialog once that update completes. Back is disabled, so the screen closes
 * only through the submit button.
 */
package com.brivotia.mallakydriver;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.brivotia.mallakydriver.Libraries.Constants;
import com.brivotia.mallakydriver.Libraries.SQLiteHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceActivity extends AppCompatActivity implements   View.OnClickListener {
    private Button btnSubmitRating;
    ImageView map;
    TextView total,distance,clientName,driver_note,driver_note_title;
    /**
     * ActiveRequestID comes from the launching intent; user_id is the driver's uid, used as the
     * Firebase key.
     */
    String ActiveRequestID,user_id;
    ProgressDialog dialog;
    private SQLiteHandler db;
    HashMap<String, String> user;
    String userID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        btnSubmitRating = (Button) findViewById(R.id.submit_rating);
        btnSubmitRating.setOnClickListener(this);
        map = (ImageView) findViewById(R.id.map);
        total = (TextView) findViewById(R.id.total);
        distance = (TextView) findViewById(R.id.distance);
        clientName = (TextView) findViewById(R.id.client_name);
        driver_note = (TextView) findViewById(R.id.driver_note);
        driver_note_title = (TextView) findViewById(R.id.driver_note_title);

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras with RequestID; with no extras bundle is null and this line
        // throws.
        this.ActiveRequestID = bundle.getString("RequestID");
        db = new SQLiteHandler(getApplicationContext());
        user = db.getUserDetails();
        user_id = user.get("uid");
        loadRideDetails();
    }


    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener.
        if (v.getId() == R.id.submit_rating) {
            doneWithRating();
        }
    }


    private void loadRideDetails()
    {
        dialog = ProgressDialog.show(this, "", getString(R.string.getting_ride_details), true);
        // The last path segment is the Base64 of mobile + '/' + uid; for mobile 0100 and uid 7 the
        // input is 0100/7, which encodes to MDEwMC83.
        String Authentication = encodeString(user.get("mobile")+'/'+user.get("uid"));
        final String URL = Constants.API_URL+"end_trip_request/" + ActiveRequestID + "/"+Authentication;
        AndroidNetworking.get(URL)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // Every key read here must be present; a missing one throws
                            // JSONException, which hides the dialog and skips all UI and Firebase
                            // updates, since all reads come before them.
                            JSONObject fare = response.getJSONObject("fare");
                            String client = response.getString("client");
                            String clientID = response.getString("clientID");
                            String credit = response.getString("clientCredit");
                            String driverCredit = response.getString("driverCredit");
                            String driverNote = response.getString("driverNote");
                            // The note views are made visible only for a non-empty note; otherwise
                            // they keep their layout visibility.
                            if (!(driverNote.isEmpty())) {
                                driver_note.setText(driverNote);
                                driver_note.setVisibility(View.VISIBLE);
                                driver_note_title.setVisibility(View.VISIBLE);
                            }
                            clientName.setText(client);
                            total.setText(fare.getString("total") + " " + getString(R.string.egp));
                            distance.setText(fare.getString("distance") + " " + getString(R.string.km) + " " + getString(R.string.in) + " " + fare.getString("time") + " "+ getString(R.string.min));
                            //update driver credit firebase
                            DatabaseReference driverRef = FirebaseDatabase.getInstance().getReference("drivers");
                            // driverCredit is stored as the server's string, not as a number.
                            driverRef.child(user_id).child("credit").setValue(driverCredit);
                            // update client firebase
                            DatabaseReference clientRef = FirebaseDatabase.getInstance().getReference("clients");
                            clientRef.child(clientID).child("activeRequest").removeValue();
                            Map<String, Object> updates = new HashMap<String, Object>();
                            updates.put("recentRequest", ActiveRequestID);
                            updates.put("credit", credit);
                            // A null value in updateChildren deletes that child, so activeRequest
                            // is cleared here as well as by removeValue above.
                            updates.put("activeRequest", null);
                            clientRef.child(clientID).updateChildren(updates, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    // The dialog is hidden on completion whatever databaseError
                                    // holds.
                                    dialog.hide();
                                }
                            });

                        } catch (JSONException e) {
                            dialog.hide();
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onError(ANError error) {
                        // A network or HTTP failure only logs the error body and URL; the text
                        // views keep whatever the layout gave them.
                        dialog.hide();
                        System.out.println("Error:" + error.getErrorBody());
                        System.out.println(URL);
                    }
                });
    }

    /**
     * Returns the Base64 of the UTF-8 bytes, or an empty string if getBytes throws; the return in
     * finally runs in both cases.
     */
    private String  encodeString(String realString)
    {
        String base64 ="";
        try {
            byte[] data = realString.getBytes("UTF-8");
            base64 = Base64.encodeToString(data, Base64.DEFAULT);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

            return base64;
        }
    }

    @Override
    public void onBackPressed() {
        // Returning without calling super swallows the back key, so the invoice can only be left
        // through the submit button.
        return ;
    }

    private void doneWithRating()
    {
        // dialog was created by loadRideDetails during onCreate, so it is set by the time the
        // button can be pressed.
        dialog.dismiss();
        finish();
    }
}
