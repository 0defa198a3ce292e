/*
 * Keeps a static cache of streaming links keyed by channel id, filled from one SMW
 * getStreamingLinks request. load is the only path to the network: it needs an MSISDN, and it
 * skips the request while the cache is filled and was refreshed less than 45 minutes ago.
 * Background refreshes reschedule themselves every 5 minutes on the app's main handler.
 * getStreamUrl answers from the cache, or starts a load that calls back for the requested channel.
 */
package de.ixvoza.mobiletv.controller;

import android.text.TextUtils;

import com.google.common.collect.Maps;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.api.SmwApiManager;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.StreamingLink;
import de.ixvoza.mobiletv.util.StringUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class BulkContentController {

    /**
     * Preference key holding the epoch-millisecond time of the last background refresh. Only loads
     * started without a listener write it.
     */
    private static final String BULK_CONTENTS_LAST_UPDATE = "BULK_CONTENTS_LAST_UPDATE";

    /**
     * Cleared and refilled on each successful response, so channels missing from a new response
     * drop out of the cache.
     */
    private static Map<Integer, StreamingLink> channelUrls = Maps.newHashMap();

    /**
     * The background refresh: a load with no channel and no listener, so it takes the
     * timestamp-and-reschedule branch.
     */
    private static final Runnable runUpdate = () -> load(null, null);

    public static void setChannels() {
        // Only starts a load when the cache is empty; after that the periodic refresh keeps it
        // current.
        if (channelUrls.isEmpty()) load(null, null);
    }

    public static boolean hasBulkContent(Channel channel) {
        // True only when a link is stored for the channel and that link is non-null.
        return channelUrls.containsKey(channel.id) && channelUrls.get(channel.id) != null;
    }

    public static StreamingLink getLinks(Channel channel) {
        return channelUrls.get(channel.id);
    }

    public static void getStreamUrl(Channel channel, BulkContentListener listener) {
        if (hasBulkContent(channel)) {
            listener.onArrived(channelUrls.get(channel.id).url);
        } else {
            // On a miss the listener fires once, on the main thread, with this channel's link. It is
            // never called if there is no MSISDN, the cache is still fresh or the link is missing.
            load(channel, listener);
        }
    }

    private static void load(Channel requested, BulkContentListener bk) {
        if (!UserController.hasMsisdn()) {
            return;
        }

        PreferencesManager pm = PreferencesManager.getInstance();

        long lastSetup = pm.getSetting(BULK_CONTENTS_LAST_UPDATE, 0L);
        // 1000 * 60 * 45 = 2,700,000 ms. If the last update was 30 minutes ago and the cache is
        // filled, a refresh is queued 5 minutes out and nothing is fetched. Removing pending
        // callbacks first keeps at most one refresh queued.
        if (((new Date().getTime() - lastSetup) < (1000 * 60 * 45)) && !channelUrls.isEmpty()) {
            BaseApplication.Handler.removeCallbacks(runUpdate);
            BaseApplication.Handler.postDelayed(runUpdate, 1000 * 60 * 5);
            return;
        }

        // The user id sent to the backend is the MD5 of the stored account email. If no email is
        // stored, an empty string is hashed.
        String id = StringUtil.md5(pm.getSetting("ACCOUNT_EMAIL_PREF", ""));
        // The home-zone flag picks which access type string is sent.
        String geoZone = pm.getSetting("HOME_ZONE_SHARED", false) ? "DNSNET" : "DNSNET_INTERNET";

        SmwApiManager.getStreamingLinks("dash", geoZone, id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<List<StreamingLink>>() {
            @Override
            public void onNext(List<StreamingLink> response) {
                channelUrls.clear();
                for (StreamingLink link : response) {
                    channelUrls.put(link.channelId, link);
                    if (bk != null) {
                        // When a listener is waiting, only the link whose channel id equals the
                        // requested one triggers it. This path neither stamps the time nor
                        // schedules a refresh.
                        if (link.channelId.equals(requested.id)) bk.onArrived(link.url);
                    } else {
                        // This runs once for each link, but the effect is the same as once: the
                        // last timestamp wins and one refresh stays queued. An empty response
                        // clears the cache and skips this step entirely.
                        PreferencesManager.getInstance().setSetting(BULK_CONTENTS_LAST_UPDATE, new Date().getTime());
                        BaseApplication.Handler.removeCallbacks(runUpdate);
                        BaseApplication.Handler.postDelayed(runUpdate, 1000 * 60 * 5);
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                // On error the cache is left as it was and a waiting listener gets an empty
                // string; a scheduled refresh checks again in 5 minutes.
                if (bk != null) {
                    bk.onArrived("");
                } else {
                    BaseApplication.Handler.removeCallbacks(runUpdate);
                    BaseApplication.Handler.postDelayed(runUpdate, 1000 * 60 * 5);
                }
            }
            @Override
            public void onComplete() { }
        });
    }

    public static String getUrl(String url) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(url)) return url;
        return url + (url.contains("?") ? "&" : "?") + "deviceId=" + BaseApplication.DEVICE_ID;
    }

    public interface BulkContentListener {
        void onArrived(String url);
    }
}
