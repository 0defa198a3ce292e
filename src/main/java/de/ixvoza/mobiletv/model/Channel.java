/*
 * Holds one TV channel with its show list and playback flags, and answers checks that depend only
 * on its id. getPlayerParams is the path to playback: for ids not matched by the id checks below,
 * it asks BulkContentController whether bulk content exists and, if so, builds PlayerParams from
 * the StreamingLink it returns. Equality and hashing use id alone, and the id checks unbox id, so
 * id must be set before any of them runs. The nested classes are plain serializable holders that
 * Show uses for its title, description and match data.
 */
package de.ixvoza.mobiletv.model;

import de.ixvoza.mobiletv.controller.BulkContentController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Represents a TV channel.
 */
public class Channel implements Serializable, Cloneable {
    public Integer id;
    public String name;
    public Integer order;

    /** channels logo */
    public String channelLogo;

    /**
     * The channel owns this list and addShows refills it in place, so a reference taken earlier
     * sees the new contents.
     */
    public List<Show> shows = new ArrayList<>();

    public String contentUri;

    public String previewStreamLink = "";

    public String previewImage;

    public boolean timeshift;

    public boolean recorded;

    public boolean isPlaying;
    public boolean hd;
    public boolean canPlay = true;
    public Boolean canStop = false;

    @Override
    public String toString() {
        return Channel.class.getSimpleName() + ", id<" + this.id + "> name<" + this.name + ">";
    }

    /**
     * Returns null for the ids matched by the id checks below and for channels without bulk
     * content; otherwise the link URL is the stream URL, the license server URL goes through
     * BulkContentController.getUrl, and authXml stays null.
     */
    public PlayerParams getPlayerParams() {
        if (isSkyChannel()) {
            return null;
        }
        PlayerParams params = null;
        if (BulkContentController.hasBulkContent(this)) {
            StreamingLink link = BulkContentController.getLinks(this);
            params = new PlayerParams(link.url, BulkContentController.getUrl(link.licenseServerUrl), null);
        }
        return params;
    }

    /** Replaces the shows of this channel with the given ones. */
    public void addShows(List<Show> shows) {
        this.shows.clear();
        this.shows.addAll(shows);
    }

    public void addShow(Show show) {
        shows.add(show);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Channel)) {
            return false;
        }
        Channel other = (Channel) o;
        // Only ids are compared; other.id is dereferenced here, so a channel with a null id cannot
        // be the argument.
        return other.id.equals(this.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    public boolean isRestricted() {
        // Compares an unboxed id, so a null id throws here and in the other id checks below.
        return id == 1 || id == 5;
    }

    public boolean isFullyRestricted() {
        return id == 7;
    }

    /**
     * is the main Sky channel or one of its sub channels
     */
    public boolean isSkyChannel() {
        return id == 37 || isSkySubChannel();
    }

    /**
     * is one of the Sky sub channels
     */
    public boolean isSkySubChannel() {
        return id == 39 || id == 40 || id == 41 || id == 42 || id == 43
                || id == 44 || id == 45 || id == 46 || id == 47;
    }


    /**
     * Object.clone makes a shallow copy, so the copy shares this channel's shows list.
     */
    @Override
    public Channel clone() throws CloneNotSupportedException {
        return (Channel) super.clone();
    }

    public static class FormatTitle implements Serializable {
        public String content;
        public String lang;
    }

    public static class Title implements Serializable {
        public String content;
        public String lang;
    }

    public static class Description implements Serializable {
        public String content;
        public String lang;
    }

    public static class Teams implements Serializable {
        public Integer matchId;
        public String match;
    }

    public static class Match implements Serializable {
        public Boolean live;
        public Teams teams;
    }
}
