/*
 * Fetches the user's recordings and emits the outcome on resultRelay, either as Success with the
 * parsed response or as Failed with a message. The request is keyed by the MD5 of the stored
 * account email and carries a fixed dash streaming protocol plus an access type chosen from the
 * HOME_ZONE_SHARED preference. The network call runs on the io scheduler, and results are
 * delivered on the main thread.
 */
package de.ixvoza.mobiletv.model.usecase;

import com.jakewharton.rxrelay2.PublishRelay;

import de.ixvoza.mobiletv.api.SmwApiManager;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.model.smw.RecordingsResponse;
import de.ixvoza.mobiletv.util.StringUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class GetRecordingsUseCase {

    private static final String DEFAULT_ERROR_MESSAGE = "Get recordings error";

    /**
     * Publish relay: a listener must subscribe before invoke or it misses the result; errors
     * arrive as Failed values instead of ending the relay.
     */
    public final PublishRelay<Result> resultRelay = PublishRelay.create();

    public abstract static class Result {
        public final String message;

        public Result(String message) {
            this.message = message;
        }

        public static class Success extends Result {
            public final RecordingsResponse response;

            public Success(RecordingsResponse response) {
                super("ok");
                this.response = response;
            }
        }

        public static class Failed extends Result {
            public Failed(String message) {
                super(message);
            }
        }
    }

    public Disposable invoke() {
        PreferencesManager preferences = PreferencesManager.getInstance();
        String emailHash = StringUtil.md5(preferences.getSetting("ACCOUNT_EMAIL_PREF", ""));
        Map<String, String> options = new HashMap<>();
        options.put("streamingProtocol", "dash");
        options.put("accessType", preferences.getSetting("HOME_ZONE_SHARED", false)
                ? "DNSNET" : "DNSNET_INTERNET");

        return SmwApiManager.getRecordings(emailHash, options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    resultRelay.accept(responseResult(response));
                }, throwable -> {
                    // A null throwable falls back to the default message; the localized message
                    // itself may be null.
                    String message = throwable != null ? throwable.getLocalizedMessage() : DEFAULT_ERROR_MESSAGE;
                    resultRelay.accept(new Result.Failed(message));
                });
    }

    /**
     * Any 200 reply counts as Success even when the body is null, so consumers must check
     * Success.response; every other code maps to Failed with the default message, which drops the
     * server's detail.
     */
    private Result responseResult(Response<RecordingsResponse> response) {
        if (response.code() == 200) {
            return new Result.Success(response.body());
        } else {
            return new Result.Failed(DEFAULT_ERROR_MESSAGE);
        }
    }

}
