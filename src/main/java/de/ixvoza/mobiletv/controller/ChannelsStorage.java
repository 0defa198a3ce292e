/*
 * Saves a channel list as Gson JSON in one preference and reads it back, with both operations
 * deferred until they are subscribed.
 */
package de.ixvoza.mobiletv.controller;

import com.google.gson.reflect.TypeToken;

import de.ixvoza.mobiletv.api.ApiManager;
import de.ixvoza.mobiletv.model.Channel;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ChannelsStorage {

    private static final String CHANNELS_STORAGE_PREF = "CHANNELS_STORAGE_PREF";

    public static Completable storeChannels(List<Channel> channels) {
        // The value returned from the callable is ignored; the Completable completes once the JSON
        // has been written.
        return Completable.fromCallable(() -> {
            String json = ApiManager.sGson.toJson(channels);
            PreferencesManager.getInstance().setSetting(CHANNELS_STORAGE_PREF, json);
            Timber.d("storeChannels: %s", json.length());
            return Completable.complete();
        });
    }

    public static Single<List<Channel>> restoreChannels() {
        return Single.fromCallable(() -> {
            Type listType = new TypeToken<ArrayList<Channel>>(){}.getType();
            // If nothing was stored, the empty string gives Gson no list and the size log fails,
            // so callers get an error from the Single instead of an empty list.
            String json = PreferencesManager.getInstance().getSetting(CHANNELS_STORAGE_PREF, "");
            List<Channel> list = ApiManager.sGson.fromJson(json, listType);
            Timber.d("restoreChannels: %s", list.size());
            return list;
        });
    }

}
