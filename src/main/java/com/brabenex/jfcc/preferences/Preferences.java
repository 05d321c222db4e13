package com.brabenex.jfcc.preferences;

import android.preference.PreferenceManager;

import com.brabenex.jfcc.Tuna;

/**
 * Values the game stores in the app's default shared preferences, such as "app_language".
 */
public class Preferences {

    private static Preferences instance = null;

    public static Preferences getInstance() {
        instance = null == instance ? new Preferences() : instance;
        return instance;
    }

    /**
     * A missing key gives "", so callers can call equals on the result.
     */
    public String getValue(String key) {
        return PreferenceManager.getDefaultSharedPreferences(Tuna.APP_CONTEXT).getString(key, "");
    }
}
