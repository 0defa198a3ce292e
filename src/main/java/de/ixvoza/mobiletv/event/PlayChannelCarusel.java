/*
 * Bundles a channel, the channel collection it belongs to, a flag for adding to a stack and a
 * previous title; every field is final.
 */
package de.ixvoza.mobiletv.event;

import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Channels;

public final class PlayChannelCarusel
{
    public final Channel channel;
    public final Channels channels;
    public final boolean addToStack;
    public final String prevTitle;

    public PlayChannelCarusel(Channel channel, Channels channels, boolean addToStack)
    {
        this.channel    = channel;
        this.channels   = channels;
        this.addToStack = addToStack;
        // The only constructor sets this to null, so no instance of this class ever has a previous
        // title.
        this.prevTitle  = null;
    }

}
