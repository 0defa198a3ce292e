/*
 * Immutable bundle of a channel, its channel collection and an Android Rect of bounds, each stored
 * exactly as passed to the constructor.
 */
package de.ixvoza.mobiletv.event;

import android.graphics.Rect;

import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Channels;

public final class PlayChannelCommand
{
    public final Channel channel;
    public final Channels channels;
    public final Rect bounds;

    public PlayChannelCommand(Channel channel, Channels channels, Rect bounds)
    {
        this.channel = channel;
        this.channels = channels;
        this.bounds = bounds;
    }

}
