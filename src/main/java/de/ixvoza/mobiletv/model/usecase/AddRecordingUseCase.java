/*
 * Schedules a recording on the server, mirrors it in the local database and reports the outcome on
 * resultRelay. invoke builds the request from stored preferences, calls SmwApiManager.addRecording
 * on the io scheduler and handles the reply on the main thread. On a 200 reply it finds the new
 * recording by channel and start time, inserts a RecordingEntity, and emits Success with the
 * server id only after that insert completes. Every other path, thrown errors included, emits
 * Failed with a message.
 */
package de.ixvoza.mobiletv.model.usecase;

import android.content.Context;

import com.jakewharton.rxrelay2.PublishRelay;

import de.ixvoza.mobiletv.api.SmwApiManager;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.model.db.AppDatabase;
import de.ixvoza.mobiletv.model.db.RecordingEntity;
import de.ixvoza.mobiletv.model.smw.Recording;
import de.ixvoza.mobiletv.model.smw.RecordingsResponse;
import de.ixvoza.mobiletv.util.StringUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class AddRecordingUseCase {

    private static final String DEFAULT_ERROR_MESSAGE = "Add recording error";

    /**
     * A PublishRelay never terminates and does not replay, so errors are sent as Failed values and
     * only subscribers present at the moment of emission receive a result.
     */
    public final PublishRelay<Result> resultRelay = PublishRelay.create();

    public abstract static class Result {
        public final String message;

        public Result(String message) {
            this.message = message;
        }

        public static class Success extends Result {
            public final long recordingId;

            public Success(long recordingId) {
                super("ok");
                this.recordingId = recordingId;
            }
        }

        public static class Failed extends Result {
            public Failed(String message) {
                super(message);
            }
        }
    }

    /**
     * Returns the Disposable for the server call only; once the database insert has been
     * subscribed, that inner chain is not tied to this Disposable.
     */
    public Disposable invoke(Context context, int channelId, DateTime programStartTime) {
        PreferencesManager preferences = PreferencesManager.getInstance();
        // The account is identified by the MD5 of the stored email; when no email is stored, the
        // empty default is hashed like any other value.
        String emailHash = StringUtil.md5(preferences.getSetting("ACCOUNT_EMAIL_PREF", ""));
        // The start time is formatted in the DateTime's own time zone, and the same string is
        // stored in the local row.
        String startTimeString = programStartTime.toString("yyyyMMdd-HHmmss");

        Map<String, String> options = new HashMap<>();
        options.put("recordChannelId", String.valueOf(channelId));
        options.put("recordProgramStartTime", startTimeString);
        options.put("streamingProtocol", "dash");
        // The access type follows the HOME_ZONE_SHARED flag that CheckHomeZoneUseCase writes, and
        // defaults to DNSNET_INTERNET when the flag is unset.
        options.put("accessType", preferences.getSetting("HOME_ZONE_SHARED", false)
                ? "DNSNET" : "DNSNET_INTERNET");

        return SmwApiManager.addRecording(emailHash, options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.code() == 200) {
                        RecordingsResponse recordingsResponse = response.body();
                        if (recordingsResponse != null) {
                            // find added recording based on unique props: channelId and programStartTime
                            Recording addedRecording = null;
                            // The first recording matching both the channel and the start instant
                            // is taken; if none matches, the Failed branch below runs.
                            for (Recording r : recordingsResponse.recordings) {
                                if (r.channelId == channelId && r.programStartTime == programStartTime.getMillis()) {
                                    addedRecording = r;
                                    break;
                                }
                            }

                            if (addedRecording != null) {
                                // Copied into a variable that is never reassigned so that the
                                // completion lambda can capture it.
                                Recording finalAddedRecording = addedRecording;
                                // Success is emitted only after the local row is written; an
                                // insert error becomes Failed through handleException even though
                                // the server already holds the recording.
                                AppDatabase.getInstance(context)
                                        .recordingEntityDao()
                                        .insert(new RecordingEntity(channelId, startTimeString, addedRecording.id))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(() -> resultRelay.accept(new Result.Success(finalAddedRecording.id)), this::handleException);
                            } else {
                                resultRelay.accept(new Result.Failed("Add recordings error: cannot find recording in the response"));
                            }
                        } else {
                            resultRelay.accept(new Result.Failed("Add recordings error: response body is null"));
                        }
                    } else {
                        resultRelay.accept(new Result.Failed("Add recordings error: response code is not 200"));
                    }
                }, this::handleException);
    }

    private void handleException(Throwable throwable) {
        // A null throwable yields the default message; otherwise its localized message is used,
        // which may itself be null.
        String message = throwable != null ? throwable.getLocalizedMessage() : DEFAULT_ERROR_MESSAGE;
        resultRelay.accept(new Result.Failed(message));
    }

}
