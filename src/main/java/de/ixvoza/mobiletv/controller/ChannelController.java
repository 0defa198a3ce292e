/*
 * Builds the programme guide for a day through a chain of requests. It loads DNSNet packages,
 * collects the channel ids of subscribed packages, fetches those channels from SMW, then fetches
 * their shows for a time window. Each show is clipped to the window and attached to its channel,
 * and the channels come back sorted by order. The remaining helpers pick the current or next show
 * from a channel's show list using the device clock.
 */
package de.ixvoza.mobiletv.controller;

import android.text.TextUtils;
import android.util.Pair;

import com.google.api.client.util.Lists;
import com.google.common.collect.Maps;

import de.ixvoza.mobiletv.api.DNSNetApiManager;
import de.ixvoza.mobiletv.api.SmwApiManager;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.model.dnsnet.PackageChannel;
import de.ixvoza.mobiletv.model.dnsnet.Packages;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public abstract class ChannelController {

    public static Observable<List<Channel>> getEpgData(DateTime day) {
        // The requests run one after another: packages, then an id string, then channels, then
        // shows. The work is subscribed on the io scheduler and results arrive on the main thread.
        return DNSNetApiManager.packages().map(ChannelController::getSubscribedDNSChannelIds).flatMap(SmwApiManager::getChannelsById).flatMap(channels -> {
            if (channels.isEmpty()) {
                // With no channels the show request is skipped and the empty list is passed on.
                return Observable.just(channels);
            }

            Map<Integer, Channel> channelMap = Maps.newHashMap();
            for (Channel channel : channels) {
                // Old shows are cleared so repeated loads do not add the same show twice. If two
                // channels share an id, the later one replaces the earlier in the map.
                channel.shows.clear();
                channelMap.put(channel.id, channel);
            }
            Pair<DateTime, DateTime> epgPeriod = getEpgStartEndTime(day);
            DateTime epgStartTime = epgPeriod.first;
            DateTime epgEndTime = epgPeriod.second;
            return getChannelShows(channelMap.keySet(), epgStartTime.getMillis(), epgEndTime.getMillis()).map(resp -> populateChannelsWithShows(resp, epgStartTime, epgEndTime, channelMap));
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    /**
     * Channel ids such as "c123" and "c456" from subscribed packages become "123,456".
     * Unsubscribed packages are skipped, and if none is subscribed the result is an empty string.
     */
    private static String getSubscribedDNSChannelIds(Packages packages) {
        List<String> ids = new ArrayList<>();
        for (de.ixvoza.mobiletv.model.dnsnet.Package pack : packages.getPackages()) {
            if (pack.isSubscribed()) {
                for (PackageChannel channel : pack.getChannels()) {
                    ids.add(removePrefix(channel.getCid(), "c"));
                }
            }
        }
        return TextUtils.join(",", ids);
    }

    private static String removePrefix(String str, String prefix) {
        return str.startsWith(prefix) ? str.substring(prefix.length()) : str;
    }

    /**
     * The window always ends at 05:00 on the day after day. For a day that starts after now it
     * begins at 05:00 that day. Otherwise it begins at the half-hour mark at or before now minus
     * 30 minutes: 14:50 gives 14:20 and then 14:00, while 15:10 gives 14:40 and then 14:30.
     */
    private static Pair<DateTime, DateTime> getEpgStartEndTime(DateTime day) {
        DateTime now = new DateTime();
        DateTime epgStartTime;
        DateTime epgEndTime;

        if (day.withTimeAtStartOfDay().isAfter(now)) {
            epgStartTime = day.withHourOfDay(5).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
        } else {
            now = now.minusMinutes(30);
            if (now.getMinuteOfHour() < 30) {
                epgStartTime = now.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
            } else {
                epgStartTime = now.withMinuteOfHour(30).withSecondOfMinute(0).withMillisOfSecond(0);
            }
        }

        epgEndTime = day.plusDays(1).withHourOfDay(5).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);

        return new Pair<>(epgStartTime, epgEndTime);
    }

    private static List<Channel> populateChannelsWithShows(List<Show> shows, DateTime epgStartTime, DateTime epgEndTime, Map<Integer, Channel> channelMap) {
        // Without any shows, the result is an empty list even when channels were found.
        if (shows == null || shows.size() == 0) {
            return new ArrayList<>();
        }

        for (Show show : shows) {
            if (show.start.compareTo(epgStartTime) < 0) {
                // A show that begins before the window is passed the window start through
                // setStartCut, and one that ends after it gets the window end through setEndCut.
                show.setStartCut(epgStartTime);
            }

            if (show.end.compareTo(epgEndTime) > 0) {
                show.setEndCut(epgEndTime);
            }

            Channel channel = channelMap.get(show.channelId);
            // Shows whose channel id is not in the map are dropped.
            if (channel != null) channel.addShow(show);
        }

        ArrayList<Channel> result = Lists.newArrayList(channelMap.values());
        // Every channel in the map is returned, including those with no shows, in ascending order.
        Collections.sort(result, (left, right) -> left.order.compareTo(right.order));

        return result;
    }

    public static Observable<List<Show>> getChannelShows(Collection<Integer> channelIds) {
        // Subscribed on io only, so the caller decides which thread receives the shows.
        return SmwApiManager.getShows(channelIds).subscribeOn(Schedulers.io());
    }

    private static Observable<List<Show>> getChannelShows(Collection<Integer> channelIds, Long startTs, Long endTs) {
        // Unlike the public overload, this one also switches delivery to the main thread before
        // the EPG chain continues.
        return SmwApiManager.getShows(channelIds, startTs, endTs).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    /**
     * Returns the first show in list order that started strictly before now and ends at or after
     * now, or null if there is none.
     */
    public static Show getCurrentShow(Channel channel) {
        if (channel == null) return null;

        List<Show> shows = channel.shows;
        if (shows != null && shows.size() > 0) {
            DateTime now = new DateTime();
            for (Show show : shows) {
                if (show.start.compareTo(now) < 0 && show.end.compareTo(now) >= 0) {
                    return show;
                }
            }
        }

        return null;
    }

    /**
     * Takes the first show in list order that starts after now. For a Sky sub-channel, that show
     * must carry a live match with a match id; otherwise the result is null and later shows are
     * not checked.
     */
    public static Show getFutureShow(Channel channel) {
        if (channel == null) return null;

        List<Show> shows = channel.shows;
        if (shows != null && shows.size() > 0) {
            DateTime now = new DateTime();
            for (Show show : shows) {
                if (show.start.compareTo(now) > 0) {
                    if (channel.isSkySubChannel() && (show.match == null || !show.match.live || show.match.teams == null || show.match.teams.matchId == null)) {
                        return  null;
                    }

                    return show;
                }
            }
        }

        return null;
    }

    public static boolean isCurrentShow(Show show) {
        boolean isCurrent = false;
        if (show != null) {
            DateTime now = DateTime.now();
            // Uses the same start and end test as getCurrentShow.
            isCurrent = show.start.compareTo(now) < 0 && show.end.compareTo(now) >= 0;
        }
        return isCurrent;
    }

}
