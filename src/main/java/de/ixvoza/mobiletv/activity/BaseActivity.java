/*
 * Base for the app's activities: while the window is attached it registers an Otto listener that
 * shows a connection-lost dialog, plus the subclass itself, and it passes the window to
 * WindowUtils.markWindowAsSecure before creation. Each resume finishes the activity if the display
 * count is not one and, outside the splash and registration screens, asks the backend whether the
 * device is in the home zone and stores the answer as a preference. The request is disposed on
 * pause, so a result arriving later is dropped.
 */
package de.ixvoza.mobiletv.activity;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.api.DNSNetApiManager;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.event.AppEvent;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.model.dnsnet.RequestSuccessResponse;
import de.ixvoza.mobiletv.model.dnsnet.ResponseResult;
import de.ixvoza.mobiletv.util.DialogUtils;
import de.ixvoza.mobiletv.util.WindowUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Event bus listener
     */
    private final Object eventHandler = new Object() {
        @Subscribe
        public void onAppEvent(AppEvent appEvent) {
            if(appEvent == AppEvent.WrongConnection)
            {
                DialogUtils.displayErrorDialog(getSupportFragmentManager(), BaseApplication.Instance.getString(R.string.connection_lost_header),
                        BaseApplication.Instance.getString(R.string.connection_lost_content),null, Tags.ConnectivityDialog);
            }
        }
    };

    /** The home-zone request of the current resume, released when the activity pauses. */
    private Disposable homeZoneCheck;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        BaseApplication.EventBus.register(eventHandler);
        // Registers the subclass too, so @Subscribe methods declared in subclasses receive events
        // while the window is attached.
        BaseApplication.EventBus.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BaseApplication.EventBus.unregister(eventHandler);
        // Any exception from unregistering this is ignored, so detaching cannot fail on it.
        try {
            BaseApplication.EventBus.unregister(this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so it precedes everything the framework and subclasses do in
        // onCreate.
        WindowUtils.markWindowAsSecure(getWindow());

        super.onCreate(savedInstanceState);
    }

    @Override
    public Object getSystemService(String name) {
        final Object systemService = super.getSystemService(name);
        // Every service lookup on this activity goes through WindowUtils, which receives both the
        // service and its name.
        return WindowUtils.getWrappedSystemService(systemService, name);
    }

    /** Closes the activity when more than one display is attached */
    private void preventSecondaryDisplay()
    {
        DisplayManager manager = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);

        if(manager != null) {
            // Zero displays or two and more both finish the activity; a null manager skips the
            // check.
            if(manager.getDisplays().length != 1)
            {
                Toast.makeText(this,"Screen mirroring is disabled", Toast.LENGTH_LONG).show();
                this.finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        preventSecondaryDisplay();

        // Exact class comparison: only these two classes skip the check, not their subclasses.
        if(getClass() != SplashActivity.class && getClass() != RegistrationActivity.class) {
            checkHomeZone();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The next resume asks again.
        if (homeZoneCheck != null) {
            // Disposing stops the callbacks, so setHomeZone is not called after the activity
            // pauses.
            homeZoneCheck.dispose();
        }
    }

    /** Check if user is in home-zone */
    private void checkHomeZone() {
        io.reactivex.Observable<ResponseResult<RequestSuccessResponse>> call = DNSNetApiManager.checkHomeZone();
        // The request runs on the IO scheduler and its result is delivered on the main thread.
        homeZoneCheck = call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<ResponseResult<RequestSuccessResponse>>() {
            @Override
            public void onNext(ResponseResult<RequestSuccessResponse> result) {
                Response<RequestSuccessResponse> response = result.getResponse();
                // Only HTTP 200 with a body whose isSuccess is true counts as inside the home
                // zone; any other status, a null body or an error stores false.
                if (response.code() == 200) {
                    final RequestSuccessResponse body = response.body();
                    setHomeZone(body != null && body.isSuccess());
                } else {
                    setHomeZone(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                setHomeZone(false);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /** Write home/main zone option into settings */
    private void setHomeZone(boolean available) {
        PreferencesManager.getInstance().setSetting(Constants.HOME_ZONE_SHARED, available);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            // A non-empty entry is added before super saves state; any exception from saving is
            // swallowed, leaving the bundle as far as it was written.
            savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(savedInstanceState);
        } catch (Exception e) {

        }
    }
}
