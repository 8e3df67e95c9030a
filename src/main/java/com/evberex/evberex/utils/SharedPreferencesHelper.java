/*
 * Wraps one SharedPreferences file, either the app's default file or a named private one. Every
 * write opens an editor and commits synchronously, then returns whether the write to disk
 * succeeded. A call blocks briefly, but the value is stored by the time it returns.
 */
package com.evberex.evberex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesHelper {
    private SharedPreferences sharedPreferences;


    public SharedPreferencesHelper(Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }


    public SharedPreferencesHelper(Context context, String fileName) {
        this.sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Removes every key in this file only; other preference files keep their data.
     */
    public boolean clear() {
        return sharedPreferences.edit().clear().commit();
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * The boxed default is unboxed for the platform call, so passing null throws a
     * NullPointerException; putLong behaves the same way with a null value.
     */
    public Long getLong(String key, Long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public boolean putBoolean(String key, boolean value) {
        return sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean putInt(String key, int value) {
        return sharedPreferences.edit().putInt(key, value).commit();
    }

    public boolean putLong(String key, Long value) {
        return sharedPreferences.edit().putLong(key, value).commit();
    }

    public boolean putString(String key, String value) {
        return sharedPreferences.edit().putString(key, value).commit();
    }
}
