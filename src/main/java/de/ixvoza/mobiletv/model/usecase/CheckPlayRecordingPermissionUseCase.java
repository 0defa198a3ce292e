/*
 * Decides whether a recording may be played and emits Success or Failed on resultRelay. It looks
 * up the recording's channel by id, passes the recording and that channel's hd flag to
 * FeatureTagController, and treats an empty channel list or any error as denied.
 */
package de.ixvoza.mobiletv.model.usecase;

import com.jakewharton.rxrelay2.PublishRelay;

import de.ixvoza.mobiletv.api.SmwApiManager;
import de.ixvoza.mobiletv.controller.FeatureTagController;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.smw.Recording;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CheckPlayRecordingPermissionUseCase {

    public final PublishRelay<Result> resultRelay = PublishRelay.create();

    public abstract static class Result {
        public final String message;

        /**
         * The constructors are protected, so only this package and subclasses create results;
         * Success always carries "allowed" and Failed always carries "denied".
         */
        protected Result(String message) {
            this.message = message;
        }

        public static class Success extends Result {
            protected Success() {
                super("allowed");
            }
        }

        public static class Failed extends Result {
            protected Failed() {
                super("denied");
            }
        }
    }

    public Disposable invoke(Recording recording) {
        // Both the channel lookup and the permission check run on the io scheduler, because map
        // comes before observeOn.
        return SmwApiManager.getChannelsById(Long.toString(recording.channelId))
                .map(channels -> {
                    if (!channels.isEmpty()) {
                        // Only the first returned channel is used.
                        Channel channel = channels.get(0);
                        return FeatureTagController.isAllowedToPlayRecording(recording, channel.hd);
                    }
                    return false;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isAllowedToPlay -> {
                    resultRelay.accept(isAllowedToPlay ? new Result.Success() : new Result.Failed());
                }, throwable -> {
                    resultRelay.accept(new Result.Failed());
                });
    }
}
