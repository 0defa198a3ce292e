/*
 * Picks the first screen at launch. It reads the stored credentials, runs the gateway login on an
 * IO thread and handles its single result on the main thread. It then opens either the main screen
 * or the registration and finishes itself, so back never returns here.
 */
package de.ixvoza.mobiletv.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.Toast;

import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.api.DNSNetApiManager;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.model.dnsnet.LoginStatus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Launcher. Without stored credentials it opens the registration. Otherwise it logs in with them
 * and opens the main screen, passing on a ReminderEvent extra; a failed login goes to the
 * registration as well.
 */
@SuppressLint("CheckResult")
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty stored authorization skips the network call entirely.
        if (PreferencesManager.getInstance().getSetting(Constants.LOGIN_AUTH_PREF, "").isEmpty()) {
            openRegistration();
            return;
        }

        // The request runs off the main thread, and the result comes back on it for the UI work in
        // the observer.
        DNSNetApiManager.login()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<LoginStatus>() {
                    @Override
                    public void onNext(LoginStatus status) {
                        if (status == LoginStatus.SUCCESS) {
                            // The reminder extra is handed on as it is, and it is null when the
                            // launch intent had none.
                            MainActivity.start(SplashActivity.this,
                                    getIntent().getParcelableExtra(ReminderEvent.class.getName()));
                            finish();
                        } else {
                            // ACCESS_DENIED and FAILED take the same path.
                            onLoginFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures without a status, such as network or parse errors, end here and
                        // are treated like a refused login.
                        onLoginFailed();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void onLoginFailed() {
        Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show();
        openRegistration();
    }

    private void openRegistration() {
        RegistrationActivity.start(this, RegistrationActivity.Purpose.REGISTRATION);
        finish();
    }
}
