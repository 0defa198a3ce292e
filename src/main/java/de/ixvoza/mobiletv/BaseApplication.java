/*
 * Sets up process-wide singletons when the process starts: attachBaseContext installs MultiDex
 * first, then onCreate publishes this instance, a main-thread Handler, an Otto bus, the Picasso
 * singleton, the preferences manager and the audio service into static fields. Other classes reach
 * them through these statics, so they are usable only after onCreate has run. A one-time
 * preference migration clears the stored MSISDN, and a receiver is registered for connectivity
 * broadcasts.
 */
package de.ixvoza.mobiletv;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.squareup.picasso.Picasso;

import de.ixvoza.mobiletv.broadcast.ConnectivityReceiver;
import de.ixvoza.mobiletv.controller.PreferencesManager;

/**
 * Process-wide state lives in static fields here. Everything but DEVICE_ID is set in
 * onCreate, and the flags are in memory only, so they reset to their initializers whenever the
 * process restarts.
 */
public final class BaseApplication extends Application {

	public static String DEVICE_ID = "";
	public static boolean PlayerStreaming = false;
	public static boolean PlayerMinimized = false;
	public static boolean InForeground = false;
	public static boolean EditFav = false;
	public static boolean AppRunning = false;
	public static Picasso Picasso = null;
    public static Bus EventBus;
    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    public static Handler Handler;
    public static BaseApplication Instance;
	
	private static boolean mobileTvPlayerLocked = false;

	private static boolean muted = false;

    private static AudioManager audioManager;

    @Override
	public void onCreate() {
		super.onCreate();

		// Instance must be set first: resetMsisdnIfNeeded reads it, and its use of Constants
		// triggers that interface's initializers, which load strings through Instance.
		Instance = this;
		getApplicationContext().setTheme(R.style.BaseTheme);
		// Created in onCreate on the main thread, so the Handler is bound to the main looper.
		Handler = new Handler();
		// ThreadEnforcer.ANY lets events be posted and objects registered from any thread; Otto
		// delivers each event on the thread that posted it.
		EventBus = new Bus(ThreadEnforcer.ANY);
		Picasso = com.squareup.picasso.Picasso.get();
		PreferencesManager.getInstance().init(getApplicationContext());
		audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        resetMsisdnIfNeeded();

        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

    private void resetMsisdnIfNeeded() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Instance);
        // A missing key reads as false, so the reset happens on the first start that lacks the
        // flag and, once the flag is written true, never again.
        boolean resetMsisdn = sharedPref.getBoolean(Constants.SharedPrefMsisdnWasUpdated, false) == false;
        if (resetMsisdn) {
            SharedPreferences.Editor edit = sharedPref.edit();
            edit.putString(Constants.SharedPrefAuthMsisdn, null);
            edit.putBoolean(Constants.SharedPrefMsisdnWasUpdated, true);
            edit.apply();
        }
    }

    @Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	public static boolean isMobileTvPlayerLocked() {
		return mobileTvPlayerLocked;
	}

	public static void setMobileTvPlayerLocked(boolean mobileTvPlayerLocked) {
		BaseApplication.mobileTvPlayerLocked = mobileTvPlayerLocked;
	}

	public static boolean isMuted() {
		return muted;
	}

	public static void setMuted(boolean muted) {
		BaseApplication.muted = muted;
	}

    public static AudioManager getAudioManager() {
        return audioManager;
    }
}
