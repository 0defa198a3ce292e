/*
 * Asks the server whether the device is in the home zone and stores the answer in the
 * HOME_ZONE_SHARED preference, which the recording use cases read to choose their access type. The
 * call runs on the io scheduler, and the preference is written on the main thread.
 */
package de.ixvoza.mobiletv.model.usecase;

import de.ixvoza.mobiletv.api.DNSNetApiManager;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.model.dnsnet.RequestSuccessResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class CheckHomeZoneUseCase {

    public Disposable invoke() {
        return DNSNetApiManager.checkHomeZone()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseResult -> {
                    Response<RequestSuccessResponse> response = responseResult.getResponse();
                    // A reply with any code other than 200 leaves the stored flag as it was.
                    if (response.code() == 200) {
                        RequestSuccessResponse requestSuccessResponse = response.body();
                        // A missing body counts as not shared.
                        boolean isHomeZoneShared = requestSuccessResponse != null && requestSuccessResponse.isSuccess();
                        PreferencesManager.getInstance().setSetting("HOME_ZONE_SHARED", isHomeZoneShared);
                    }
                }, throwable -> {
                    // Any error resets the flag to false.
                    PreferencesManager.getInstance().setSetting("HOME_ZONE_SHARED", false);
                });
    }
}
