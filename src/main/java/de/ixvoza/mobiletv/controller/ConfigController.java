/*
 * Fetches a config entry by key from SMW, making the request on the io scheduler and delivering
 * the result on the Android main thread.
 */
package de.ixvoza.mobiletv.controller;

import de.ixvoza.mobiletv.api.SmwApiManager;
import de.ixvoza.mobiletv.model.Config;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public abstract class ConfigController {

    public static Observable<Config> getConfig(String key) {
        return SmwApiManager.getConfig(key).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
