/*
 * Stores objects as JSON in one SharedPreferences file per instance. putObject stages a string in
 * the instance's single editor, commit writes all staged values synchronously, and get reads the
 * favorites list straight from the preferences.
 */
package de.ixvoza.mobiletv.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.ixvoza.mobiletv.model.ChannelFav;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps objects as JSON strings in a named SharedPreferences file. Writes are collected in one
 * editor and persisted by commit.
 */
public class ComplexPreferences {

    private static final Gson GSON = new Gson();

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        return new ComplexPreferences(context, name, mode);
    }

    public void putObject(String key, Object object) {
        // get cannot see this value until commit; toJson(null) stores "null", which get reads back
        // as an empty list.
        editor.putString(key, GSON.toJson(object));
    }

    public void commit() {
        // The boolean result of the write is not passed on.
        editor.commit();
    }

    /**
     * The stored favorites list, or a new empty list when nothing is stored under the key. The
     * list is mutable.
     */
    public List<ChannelFav> get(String key) {
        String json = preferences.getString(key, null);
        // A missing key and stored JSON null both lead to the empty list below.
        List<ChannelFav> list = json == null ? null : GSON.fromJson(json, new TypeToken<ArrayList<ChannelFav>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }
}
