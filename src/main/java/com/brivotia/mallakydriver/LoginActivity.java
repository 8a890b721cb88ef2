/*
 * An empty screen that SplashActivityTest expects when no driver is stored.
 */
package com.brivotia.mallakydriver;

import android.support.v7.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {
}
