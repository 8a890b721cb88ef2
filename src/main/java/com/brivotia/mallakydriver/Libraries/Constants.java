/*
 * Holds process-wide static state shared between screens: the API address and help number loaded
 * at startup, the driver's ID and car type, and the online, status and active-request values.
 * Status and the active-request flag are private and change only through setters that call each
 * registered listener synchronously, in registration order, so observers hear every write. Also
 * offers a dp-to-pixel conversion and a connectivity check.
 */
package com.brivotia.mallakydriver.Libraries;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Constants {
    /************************************************************Values************************************************************/
    public static String API_URL = "";
    // Where the splash screen fetches the settings from
    public static String SETTINGS_URL = "https://settings-service.example/driver-settings.php?token=YOUR_SETTINGS_TOKEN&v=1.4";
    public static HashMap<String, String> user = null;

    public static String Help_Number = "";
    public static String WebViewUrl = "";
    public static String WebViewTitle = "";

    /**
     * Private so every change goes through setHasActiveRequest and reaches its listeners.
     */
    private static Boolean Has_Active_Request = false;
    public static Boolean IS_Online = false;
    private static String Status = "";
    public static String Car_Type = "";
    public static String UserID = "";
    /************************************************************Methods************************************************************/
    public static float convertDpToPixel(float dp) {
        // Uses the system display metrics, so it needs no Context.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Scales by density over the 160 dpi baseline: at 480 dpi, 10 dp gives 10 × 3 = 30 px,
        // then rounds to a whole value.
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // False when there is no active network, and also when one exists but is not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }


    /*********************************************************Listeners***********************************************************/
    private static List<ActiveRequestChangeListener> listeners =
            new ArrayList<ActiveRequestChangeListener>();
    private static List<StatusChangeListener> StatusListeners =
            new ArrayList<StatusChangeListener>();


    public static boolean getHasActiveRequest() {
        return Has_Active_Request;
    }

    public static String getStatus() {
        return Status;
    }
    /**
     * Listeners run once per call, even when the value is unchanged.
     */
    public static void setHasActiveRequest(boolean hasActiveRequest) {
        Has_Active_Request = hasActiveRequest;
        for (ActiveRequestChangeListener l : listeners) {
            l.OnHasActiveRequestChanged();
        }


    }

    public static void setStatus(String status) {
        Status = status;
        for (StatusChangeListener l : StatusListeners) {
            l.OnStatusChanged();
        }


    }

    public static void addStatusListenersListener(StatusChangeListener listener) {
        StatusListeners.add(listener);
    }

    public static void addHasActiveRequestListener(ActiveRequestChangeListener listener) {
        listeners.add(listener);
    }
}
