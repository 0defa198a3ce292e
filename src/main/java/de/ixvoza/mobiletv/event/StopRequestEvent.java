package de.ixvoza.mobiletv.event;

import de.ixvoza.mobiletv.model.Channel;

public final class StopRequestEvent
{
    /**
     * The no-arg constructor leaves this null, which targets any running player.
     */
    public Channel channel;

    //Used to stop ANY running player, independent of channel
    public StopRequestEvent(){};

    public StopRequestEvent(Channel channel)
    {
        this.channel = channel;
    }

}
