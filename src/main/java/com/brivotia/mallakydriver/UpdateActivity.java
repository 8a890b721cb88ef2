/*
 * An empty screen that SplashActivityTest expects when the settings url is update.
 */
package com.brivotia.mallakydriver;

import android.support.v7.app.AppCompatActivity;

public class UpdateActivity extends AppCompatActivity {
}
