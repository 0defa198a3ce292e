/*
 * Immutable event that wraps the single channel to switch to, set at construction.
 */
package de.ixvoza.mobiletv.event;

import de.ixvoza.mobiletv.model.Channel;

public final class SwitchChannelCommand
{
    public final Channel channel;

    public SwitchChannelCommand(Channel channel)
    {
        this.channel = channel;
    }
}
