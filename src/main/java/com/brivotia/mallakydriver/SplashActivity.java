/*
 * A startup screen that checks for a connected network, downloads the settings JSON, and routes to
 * one of three screens. It opens the update screen when the settings url field is the word update,
 * the login screen when no session is saved, and otherwise the main screen once the driver's car
 * type is read from Firebase. Results land in Constants statics that later screens read. A failure
 * along the way, such as no network, a failed request, malformed JSON or a refused Firebase read,
 * shows the retry button, which reruns the whole check.
 */
package com.brivotia.mallakydriver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brivotia.mallakydriver.Libraries.Constants;
import com.brivotia.mallakydriver.Libraries.SQLiteHandler;
import com.brivotia.mallakydriver.Libraries.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class SplashActivity extends AppCompatActivity {

    public static final String APP_SETTINGS = "APPSettings";
    private SQLiteHandler db;
    private SessionManager session;
    @InjectView(R.id.no_internet_message)
    TextView _no_internet_message;
    @InjectView(R.id.try_again_button)
    Button _try_again_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.inject(this);

        // The network check starts before db and session are set below; this works because the
        // settings response arrives later on the main thread, after onCreate has filled in session
        // and Constants.UserID.
        internetChecker();
        _try_again_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the message again at once; internetChecker then hides it if a network is
                // up, or leaves it shown.
                showHideMessage(true);
                internetChecker();


            }
        });
        db = new SQLiteHandler(getApplicationContext());
        // Fetching user details from sql database and save it in Constants.UserID
        HashMap<String, String> user = db.getUserDetails();
        String uid = user.get("uid");
        // Later screens and the Firebase paths here read the driver ID from this static.
        Constants.UserID = uid;
        session = new SessionManager(getApplicationContext());

    }

    /**
     * GONE rather than INVISIBLE, so the hidden views take no layout space.
     */
    private void showHideMessage(boolean Show) {
        if (Show) {
            _try_again_button.setVisibility(View.VISIBLE);
            _no_internet_message.setVisibility(View.VISIBLE);
        } else {
            _try_again_button.setVisibility(View.GONE);
            _no_internet_message.setVisibility(View.GONE);
        }
    }

    private void internetChecker() {

        // Only tells whether a network is connected; an unreachable settings service is handled by
        // onError instead.
        if (Constants.isNetworkAvailable(this)) {
            showHideMessage(false);
            loadSettings();
        } else {
            showHideMessage(true);
        }

    }

    private void loadSettings() {
        // Three targets are built up front; at most one is started, and the splash then finishes.
        final Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        final Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
        final Intent updateIntent = new Intent(SplashActivity.this, UpdateActivity.class);

        final String url = Constants.SETTINGS_URL;
        AndroidNetworking.get(url)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getJSONObject and getString throw JSONException when a key is
                            // missing, which lands in the catch below.
                            JSONObject settings = response.getJSONObject("settings");
                            Constants.API_URL = settings.getString("url");
                            if (null == Constants.API_URL) {
                                showHideMessage(true);
                            } else {
                                // A url value of exactly update means a forced upgrade: it opens
                                // the update screen instead of being used as an address.
                                if (Constants.API_URL.equals("update")) {
                                    SplashActivity.this.startActivity(updateIntent);
                                    SplashActivity.this.finish();
                                } else {
                                    // help_number is read only on this path; a missing key here
                                    // also lands in the catch.
                                    Constants.Help_Number = settings.getString("help_number");


                                    System.out.println(settings.toString());

                                    //Check user (driver) is logged in ?
                                    if (session.isLoggedIn()) {

                                        //Fetch driver's car type
                                        final DatabaseReference driverRef = FirebaseDatabase.getInstance().getReference("drivers");
                                        // The splash finishes when the car type first arrives; the
                                        // listener then detaches, so later changes are not heard.
                                        driverRef.child(Constants.UserID).child("car_type").addValueEventListener(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // Null when the driver has no car_type node; it is
                                                // stored as is.
                                                String car_type = (String) dataSnapshot.getValue();
                                                Constants.Car_Type = car_type;
                                                System.out.println("Car Type: " + car_type);
                                                driverRef.child(Constants.UserID).child("car_type").removeEventListener(this);

                                                SplashActivity.this.startActivity(intent);
                                                SplashActivity.this.finish();
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                // A refused read shows the retry button too.
                                                showHideMessage(true);
                                            }
                                        });

                                    } else {

                                        // No saved login session, so the driver is sent to sign
                                        // in.
                                        SplashActivity.this.startActivity(loginIntent);
                                        SplashActivity.this.finish();
                                    }
                                }
                            }


                        } catch (JSONException e) {
                            // Malformed settings show the retry button, as a failed request does.
                            e.printStackTrace();
                            showHideMessage(true);
                        }


                    }

                    @Override
                    public void onError(ANError error) {
                        // Logs the error body and the requested address, then offers a retry.
                        System.out.println("Error:" + error.getErrorBody());
                        System.out.println(url);
                        showHideMessage(true);
                    }
                });

    }

}
