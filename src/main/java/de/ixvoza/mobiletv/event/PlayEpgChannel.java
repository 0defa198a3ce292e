/*
 * Wraps a single channel in a public, mutable field that the constructor sets.
 */
package de.ixvoza.mobiletv.event;

import de.ixvoza.mobiletv.model.Channel;

public final class PlayEpgChannel {

    public Channel channel;


    public PlayEpgChannel(Channel channel) {
        this.channel = channel;
    }
}
