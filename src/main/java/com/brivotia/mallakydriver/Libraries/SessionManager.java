package com.brivotia.mallakydriver.Libraries;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Keeps only the logged-in flag in a private preferences file.
 */
public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Shared preferences file name
    private static final String PREF_NAME = "MallakyLogin";


    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    private static String TAG = SessionManager.class.getSimpleName();

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    //Session initialization
    public void setLogin(boolean isLoggedIn) {

        // commit writes synchronously, so the flag is saved before this method returns.
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);

        // commit changes
        editor.commit();
        Log.d(TAG, "User login session modified!");
    }

    //Checks if session exists or not
    public boolean isLoggedIn(){
        // Defaults to false when the flag has never been written.
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }
}
