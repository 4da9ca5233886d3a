/*
 * Reads and writes the app's default SharedPreferences, which the platform keeps as one instance
 * per app. put stores a Boolean as a boolean and anything else as a String, and writes in the
 * background.
 */
package com.fenrovio.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {

    private final SharedPreferences preferences;

    private PrefsHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static PrefsHelper getInstance(Context context) {
        return new PrefsHelper(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * 保存数据，Boolean存为boolean，其余存为String
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value != null ? value.toString() : null);
        }
        editor.apply();
    }
}
