/*
 * Tracks Wi-Fi and mobile connectivity in two static flags and answers network questions for the
 * rest of the app. Connectivity broadcasts update the flag for the network type they carry and
 * then post an app-wide ConnectivityChanged event. isConnectionAvailable also refreshes one flag
 * from the active network, while isMobileNetworkAvailableOnly only reads the flags, so it reflects
 * whichever of those two paths ran last. isConnectionFast and isAirplaneModeOn query the system
 * directly each time.
 */
package de.ixvoza.mobiletv.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.net.ConnectivityManagerCompat;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.event.AppEvent;

public final class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so the flags are shared between receiver instances and the static helpers. Both stay
     * false until a broadcast or isConnectionAvailable sets them.
     */
    private static boolean hasWifi;
    private static boolean hasMobile;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The compat helper pulls the NetworkInfo that belongs to this broadcast out of the
        // intent.
        NetworkInfo net = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(connectivityManager, intent);
        if (net == null) {
            // With no network info at all, both links are treated as down.
            hasWifi = hasMobile = false;
        } else if (net.getType() == ConnectivityManager.TYPE_WIFI) {
            // Only the flag for the broadcast's network type changes. A Wi-Fi broadcast leaves
            // hasMobile as it was, and other types change neither flag.
            hasWifi = net.isConnected();
        } else if (net.getType() == ConnectivityManager.TYPE_MOBILE) {
            hasMobile = net.isConnected();
        }

        try {
            // Posted on every broadcast, even when neither flag changed. Any exception from the
            // bus is swallowed so that onReceive itself never throws.
            BaseApplication.EventBus.post(AppEvent.ConnectivityChanged);
        } catch (Exception ignored) { }
    }

    /**
     * Besides returning the answer, this updates the flag for the active network's type, but it
     * never clears the other flag. It returns true only when the active network is Wi-Fi or mobile
     * and connected; no active network, or any other type, gives false.
     */
    public static boolean isConnectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.Instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = false;
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                hasWifi = activeNetwork.isConnected();
                isConnected = activeNetwork.isConnected();
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                hasMobile = activeNetwork.isConnected();
                isConnected = activeNetwork.isConnected();
            }
        }
        return isConnected;
    }

    public static boolean isMobileNetworkAvailableOnly() {
        // A connected Wi-Fi flag always makes this false, even when mobile is up too.
        return !hasWifi && hasMobile;
    }

    /**
     * Wi-Fi always counts as fast and no active network counts as slow. For mobile the subtype
     * decides, and any other network type is slow.
     */
    public static boolean isConnectionFast() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.Instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return false;
        }

        int type = activeNetwork.getType();
        int subType = activeNetwork.getSubtype();
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        if (type == ConnectivityManager.TYPE_MOBILE) {
            // Only 3G-class and faster mobile network types count as fast
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:            return false;
                case TelephonyManager.NETWORK_TYPE_CDMA:             return false;
                case TelephonyManager.NETWORK_TYPE_EDGE:             return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:           return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:           return true;
                case TelephonyManager.NETWORK_TYPE_GPRS:             return false;
                case TelephonyManager.NETWORK_TYPE_HSDPA:            return true;
                case TelephonyManager.NETWORK_TYPE_HSPA:             return true;
                case TelephonyManager.NETWORK_TYPE_HSUPA:            return true;
                case TelephonyManager.NETWORK_TYPE_UMTS:             return true;
                case TelephonyManager.NETWORK_TYPE_EHRPD:            return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:           return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:            return true;
                case TelephonyManager.NETWORK_TYPE_IDEN:             return false;
                case TelephonyManager.NETWORK_TYPE_LTE:              return true;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                // Mobile subtypes not listed above end up here and count as slow.
                default:                                             return false;
            }
        }

        return false;
    }

    public static boolean isAirplaneModeOn() {
        boolean isEnabled;
        // From API 17 the airplane setting is read from Settings.Global, and before that from
        // Settings.System. If the setting is missing, the default of 0 reads as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isEnabled = Settings.Global.getInt(BaseApplication.Instance.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            isEnabled = Settings.System.getInt(BaseApplication.Instance.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }
        return isEnabled;
    }

}
