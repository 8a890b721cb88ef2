/*
 * Shows an incoming ride request: the client's address, a looping alert sound, and a 25-second
 * countdown drawn as text and as a progress bar. The driver's answer goes to Firebase as
 * requestStatus under drivers/<UserID>/activeRequest, DriverAccepted or DriverNotAccepted, and a
 * countdown that runs out counts as a decline. A listener on the same driver node watches for
 * ClientCancelled, which stops everything and deletes activeRequest. Each exit path stops the
 * sound and finishes the screen only once its Firebase write completes.
 */
package com.brivotia.mallakydriver;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brivotia.mallakydriver.Libraries.Constants;

import java.util.HashMap;
import java.util.Map;

public class RequestActivity extends AppCompatActivity {
    CountDownTimer timer;
    ActionProcessButton acceptRequest;
    ActionProcessButton cancelRequest;
    ObjectAnimator animation;
    TextView requestSeconds;
    TextView riderAddress;
    String ClientAddress;
    ProgressBar progressBar;
    MediaPlayer mp;
    DatabaseReference driverRef;
    ValueEventListener requestListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);

        requestSeconds = (TextView) findViewById(R.id.requestSeconds);
        riderAddress = (TextView) findViewById(R.id.riderAddress);
        progressBar = (ProgressBar) findViewById(R.id.requestProgress);
        // Animates progress from 0 to 500 across the same 25 seconds as the timer; the decelerate
        // interpolator moves the bar fast at first and slowly near the end.
        animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 500);
        animation.setDuration(25000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animation.start();
        // Ticks each second; with 24,600 ms left the label reads 24 SEC, since integer division
        // drops the fraction.
        timer = new CountDownTimer(25000, 1000) {
            public void onTick(long millisUntilFinished) {
                requestSeconds.setText((millisUntilFinished / 1000) + " SEC");
            }

            // Running out of time is treated as a decline and writes DriverNotAccepted.
            public void onFinish() {
                stopSound();
                cancelRequest();

            }
        }.start();
        // The launching intent must carry a ClientAddress extra; with no extras at all, getExtras
        // returns null and this line throws.
        ClientAddress = getIntent().getExtras().getString("ClientAddress");
        riderAddress.setText(ClientAddress);

        playSound();

        cancelRequest = (ActionProcessButton) findViewById(R.id.cancelRequest);
        cancelRequest.setMode(ActionProcessButton.Mode.ENDLESS);
        cancelRequest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling the timer first keeps onFinish from writing a second decline;
                // disabling the other button blocks a conflicting accept.
                timer.cancel();
                animation.cancel();
                acceptRequest.setEnabled(false);
                // Progress 1 puts the endless-mode button into its spinning state until
                // cancelRequest resets it to 0 on completion.
                cancelRequest.setProgress(1);
                stopSound();
                cancelRequest();


            }

        });
        acceptRequest = (ActionProcessButton) findViewById(R.id.acceptRequest);
        acceptRequest.setMode(ActionProcessButton.Mode.ENDLESS);
        acceptRequest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors the decline path, so neither the timer nor the decline button can write
                // DriverNotAccepted after an accept.
                timer.cancel();
                animation.cancel();
                cancelRequest.setEnabled(false);
                acceptRequest.setProgress(1);
                stopSound();
                acceptRequest();


            }

        });

        //================================ Firebase ===========================
        driverRef = FirebaseDatabase.getInstance().getReference("drivers");
        // Watches this driver's node to detect the client withdrawing the request while this
        // screen is open; it detaches when the screen is destroyed.
        requestListener = driverRef.child(Constants.UserID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Null when the driver node has no activeRequest or no requestStatus under it.
                String requestStatus = (String) dataSnapshot.child("activeRequest").child("requestStatus").getValue();
                // A missing status becomes an empty string so the equals check below cannot throw,
                // and the listener detaches, so later writes to this node are not heard.
                if (requestStatus == null) {
                    requestStatus = "";
                    driverRef.child(Constants.UserID).removeEventListener(this);
                }
                //***** If Client cancelled the request
                if (requestStatus.equals("ClientCancelled")) {
                    // Detaching first keeps the deletion below from firing this listener again;
                    // the screen closes only after the delete completes, with or without an error.
                    driverRef.child(Constants.UserID).removeEventListener(this);
                    timer.cancel();
                    animation.cancel();
                    acceptRequest.setEnabled(false);
                    cancelRequest.setEnabled(false);
                    stopSound();
                    Toast.makeText(RequestActivity.this, getString(R.string.client_cancelled), Toast.LENGTH_LONG).show();
                    driverRef.child(Constants.UserID).child("activeRequest").removeValue(new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            finish();
                        }
                    });


                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    private void cancelRequest() {

        // updateChildren changes only requestStatus and leaves other fields of activeRequest in
        // place; the screen finishes on completion even when an error is reported.
        Map<String, Object> driverInfo = new HashMap<String, Object>();
        driverInfo.put("requestStatus", "DriverNotAccepted");
        driverRef.child(Constants.UserID).child("activeRequest").updateChildren(driverInfo, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                cancelRequest.setProgress(0);
                finish();

            }
        });


    }

    private void acceptRequest() {

        Map<String, Object> driverInfo = new HashMap<String, Object>();
        driverInfo.put("requestStatus", "DriverAccepted");
        // Marks the driver busy without waiting for that write; only the requestStatus update
        // below decides when the screen finishes.
        driverRef.child(Constants.UserID).child("status").setValue("busy");

        driverRef.child(Constants.UserID).child("activeRequest").updateChildren(driverInfo, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                acceptRequest.setProgress(0);
                finish();

            }
        });


    }

    /**
     * The empty override ignores Back, so the screen ends only by accept, decline, timeout or
     * client cancellation.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        driverRef.child(Constants.UserID).removeEventListener(requestListener);
    }

    public void playSound()
    {
        // MediaPlayer.create returns a prepared player, so start can follow directly; looping
        // keeps the alert going until stopSound.
        mp = MediaPlayer.create(getApplicationContext(), R.raw.new_request);
        mp.setLooping(true);
        mp.start();
    }
    public void stopSound()
    {
        mp.stop();
    }
}
