/*
 * Event object that carries a list of channels in one public final field.
 */
package de.ixvoza.mobiletv.event;

import de.ixvoza.mobiletv.model.Channel;

import java.util.List;

public final class ChannelsUpdated
{
    public final List<Channel> channels;

    public ChannelsUpdated(List<Channel> channels)
    {
        this.channels = channels;
    }
}
