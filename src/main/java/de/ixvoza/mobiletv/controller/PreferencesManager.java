/*
 * Wraps the app's default SharedPreferences in one lazily created shared instance, with typed
 * get/set pairs for strings, longs, ints, string sets and booleans, plus removal of one key or of
 * every key. init must run with a Context before any other instance method, because each getter
 * and setter dereferences the preferences field that only init assigns. Each write opens its own
 * editor and ends with apply, so the in-memory value changes at once and reaches disk
 * asynchronously.
 */
package de.ixvoza.mobiletv.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

import javax.annotation.Nullable;

public class PreferencesManager {

    private static PreferencesManager instance;
    /**
     * Null until init is called.
     */
    private SharedPreferences preferences;

    public static PreferencesManager getInstance() {
        if (instance == null) {
            instance = new PreferencesManager();
        }
        return instance;
    }

    /**
     * Calling init again replaces the backing preferences with those of the new context's default
     * file.
     */
    public void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getSetting(String key, String defaultValue) {
        // Stored values are typed, so reading a key that was written with a different type makes
        // SharedPreferences throw ClassCastException instead of returning the default.
        return preferences.getString(key, defaultValue);
    }

    public void setSetting(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public long getSetting(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void setSetting(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }


    public int getSetting(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }


    public void setSetting(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Named getSettingSet because a Set parameter would clash with no other getter. When the key
     * is absent the default comes back as given, so callers passing null must handle a null
     * result.
     */
    public Set<String> getSettingSet(String key, @Nullable Set<String> defaultValue) {
        return preferences.getStringSet(key, defaultValue);
    }

    public void setSetting(String key, Set<String> value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    public boolean getSetting(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setSetting(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Removes one key, so the next getter for it returns whatever default the caller passes.
     */
    public void clear(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public void clearAll(){
        SharedPreferences.Editor editor = preferences.edit();
        // Empties the whole default preferences file, including keys written by code that reads it
        // directly instead of through this class.
        editor.clear();
        editor.apply();
    }
}
