/*
 * Keeps a server session alive by pinging the API once, fifteen minutes after start is called. The
 * ping job reads the session token from PreferencesManager under TOKEN_PREF, so PreferencesManager
 * must already be initialised, and an empty token cancels the pending job instead of pinging. The
 * ping runs on the IO scheduler and its result is handled on the main thread, where an error field
 * of "relogin" starts a fresh login. The job does not repost itself, so each start call yields at
 * most one ping.
 */
package de.ixvoza.mobiletv.controller;

import android.os.Handler;

import de.ixvoza.mobiletv.api.DNSNetApiManager;
import de.ixvoza.mobiletv.model.dnsnet.LoginStatus;
import de.ixvoza.mobiletv.model.dnsnet.RequestSuccessResponse;
import de.ixvoza.mobiletv.model.dnsnet.ResponseResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class SessionManager {

    private static SessionManager sInstance;

    /**
     * A Handler built without a Looper binds to the looper of the thread that first calls
     * getInstance, so that thread must have one, normally the main thread.
     */
    private Handler pingHandler = new Handler();
    private Runnable pingRunnable = () -> {
        String sessionId = PreferencesManager.getInstance().getSetting("TOKEN_PREF", "");
        if (sessionId.isEmpty()) {
            stop();
            return;
        }

        // Only reached with a non-empty token.
        DNSNetApiManager.ping()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseResult<RequestSuccessResponse>>() {
                    @Override
                    public void onNext(ResponseResult<RequestSuccessResponse> result) {
                        // Starts empty so a result with no value falls through without a relogin.
                        String status = "";
                        RequestSuccessResponse value = result.getValue();
                        if (value != null) {
                            status = value.getError();
                        }

                        // Only the exact text "relogin" triggers a login; any other status,
                        // including an empty one, is ignored.
                        if (status.equals("relogin")) {
                            runLogin();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    };

    private SessionManager() {
    }

    /**
     * Starts a login in the background and ignores its outcome, including errors.
     */
    private void runLogin() {
        DNSNetApiManager.login()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<LoginStatus>() {
                    @Override
                    public void onNext(LoginStatus loginStatus) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Lazily creates the one instance; the constructor is private so every caller shares the same
     * handler and ping job.
     */
    public static SessionManager getInstance() {
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    public void start() {
        // 15 * 60 * 1000 = 900000 ms, so the ping fires fifteen minutes after this call. Calling
        // start twice before then posts the job twice.
        pingHandler.postDelayed(pingRunnable, 15 * 60 * 1000);
    }

    public void stop() {
        // Removes every pending post of the ping job, so it cancels all earlier start calls at
        // once.
        pingHandler.removeCallbacks(pingRunnable);
    }

}
