/*
 * Models one broadcast: its scheduled start and end, optional cut times, descriptive data and
 * owning channel. The cut getters fall back to start and end when no cut was set, and
 * getLengthInMinutes measures that cut window. Ordering, equality and hashing use start alone, so
 * sorting puts shows in start order, and start must be set before any of them is used.
 */
package de.ixvoza.mobiletv.model;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Represents a TV show.
 */
public class Show implements Comparable<Show>, Serializable {

    public Channel channel;

    private DateTime startCut;
    private DateTime endCut;

    public DateTime end;
    public DateTime start;
    public String imageUrl;
    public Channel.Match match;
    public Channel.Description description;
    public int ageRating;
    public String duration;
    public Channel.Title title;
    public Integer channelId;
    public Channel.FormatTitle formatTitle;
    public String showId;
    public String usageRights;

    public DateTime getStartCut() {
        return (startCut == null) ? start : startCut;
    }

    public void setStartCut(DateTime startCut) {
        this.startCut = startCut;
    }

    public DateTime getEndCut() {
        return (endCut == null) ? end : endCut;
    }

    public void setEndCut(DateTime endCut) {
        this.endCut = endCut;
    }

    /**
     * Integer division truncates to whole minutes: a window from 20:00:00 to 21:29:59 gives 89,
     * not 90.
     */
    public int getLengthInMinutes() {
        return (int) ((getEndCut().getMillis() - getStartCut().getMillis()) / 1000 / 60);
    }

    @Override
    public int compareTo(Show other) {
        return start.compareTo(other.start);
    }

    /**
     * Two shows with the same start count as equal even when they belong to different channels.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Show)) {
            return false;
        }
        Show other = (Show) o;
        return other.compareTo(this) == 0;
    }

    /**
     * Consistent with equals, since both depend only on the instant of start.
     */
    @Override
    public int hashCode() {
        return Long.hashCode(start.getMillis());
    }

    @Override
    public String toString() {
        return "Show{" +
                "channel=" + channel +
                ", startCut=" + startCut +
                ", endCut=" + endCut +
                ", end=" + end +
                ", start=" + start +
                ", match=" + match +
                ", description=" + description +
                ", duration='" + duration + '\'' +
                ", title=" + title +
                ", channelId=" + channelId +
                ", formatTitle=" + formatTitle +
                ", imageUrl='" + imageUrl + '\'' +
                ", showId='" + showId + '\'' +
                ", usageRights='" + usageRights + '\'' +
                '}';
    }
}
