/*
 * Deletes a recording on the server and then its local database row, emitting the outcome on
 * resultRelay. The request is built like the other recording calls: the MD5 of the stored email
 * plus the dash protocol and an access type taken from HOME_ZONE_SHARED. On a 200 reply the row
 * with the given recording id is deleted, and Success is emitted only once that delete completes;
 * other codes emit Failed without touching the database.
 */
package de.ixvoza.mobiletv.model.usecase;

import android.content.Context;

import com.jakewharton.rxrelay2.PublishRelay;

import de.ixvoza.mobiletv.api.SmwApiManager;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.model.db.AppDatabase;
import de.ixvoza.mobiletv.model.smw.RecordingsResponse;
import de.ixvoza.mobiletv.util.StringUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class RemoveRecordingUseCase {

    private static final String DEFAULT_ERROR_MESSAGE = "Remove recording error";

    public final PublishRelay<Result> resultRelay = PublishRelay.create();

    public abstract static class Result {
        public final String message;

        public Result(String message) {
            this.message = message;
        }

        public static class Success extends Result {
            public Success() {
                super("ok");
            }
        }

        public static class Failed extends Result {
            public Failed(String message) {
                super(message);
            }
        }
    }

    /**
     * The returned Disposable covers the server call; once the database delete starts, it runs
     * under its own subscription.
     */
    public Disposable invoke(Context context, long recordingId) {
        PreferencesManager preferences = PreferencesManager.getInstance();
        String emailHash = StringUtil.md5(preferences.getSetting("ACCOUNT_EMAIL_PREF", ""));

        Map<String, String> options = new HashMap<>();
        options.put("streamingProtocol", "dash");
        options.put("accessType", preferences.getSetting("HOME_ZONE_SHARED", false)
                ? "DNSNET" : "DNSNET_INTERNET");

        return SmwApiManager.removeRecording(emailHash, recordingId, options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Result result = responseResult(response);
                    if (result instanceof Result.Success) {
                        AppDatabase.getInstance(context)
                                .recordingEntityDao()
                                .deleteByRecordingId(recordingId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(() -> resultRelay.accept(result), this::handleException);
                    } else {
                        resultRelay.accept(result);
                    }
                }, this::handleException);
    }

    /**
     * Only the status code matters here; the response body is ignored.
     */
    private Result responseResult(Response<RecordingsResponse> response) {
        if (response.code() == 200) {
            return new Result.Success();
        } else {
            return new Result.Failed(DEFAULT_ERROR_MESSAGE);
        }
    }

    /**
     * Handles both server and database errors, so a failed local delete reports Failed even though
     * the server removal succeeded.
     */
    private void handleException(Throwable throwable) {
        String message = throwable != null ? throwable.getLocalizedMessage() : DEFAULT_ERROR_MESSAGE;
        resultRelay.accept(new Result.Failed(message));
    }

}
