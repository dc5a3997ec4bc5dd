/*
 * Reads and writes SharedPreferences through one shared instance: each call opens the private file
 * named by the first String argument and uses the second as the key. Writes go through apply, so
 * they return before reaching disk while later reads in the process already see them.
 */
package com.DalreRio.sdk.commom;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helper: the first String argument names the file, the second the key.
 */
public class SpUtil {
    private static final SpUtil instance = new SpUtil();

    public static SpUtil getInstance() {
        return instance;
    }

    /**
     * Private mode keeps the file to this app.
     */
    private SharedPreferences sp(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getSpData(Context context, String name, String key) {
        // A missing key reads as "".
        return sp(context, name).getString(key, "");
    }

    public void saveSp(Context context, String name, String key, String value) {
        sp(context, name).edit().putString(key, value).apply();
    }

    public void saveSp(Context context, String name, String key, boolean value) {
        sp(context, name).edit().putBoolean(key, value).apply();
    }

    // Stored as a long so that getLong reads it back.
    public void saveSp(Context context, String name, String key, int value) {
        // An int written here reads back through getLong, not as an int.
        sp(context, name).edit().putLong(key, value).apply();
    }

    public boolean getBoolean(Context context, String name, String key) {
        // A missing key reads as false.
        return sp(context, name).getBoolean(key, false);
    }

    public long getLong(Context context, String name, String key) {
        // A missing key reads as 0.
        return sp(context, name).getLong(key, 0);
    }
}
