/*
 * Request that carries a channel plus placement fields: bounds, a parent fragment and a
 * full-screen flag.
 */
package de.ixvoza.mobiletv.event;

import android.graphics.Rect;

import androidx.fragment.app.Fragment;

import de.ixvoza.mobiletv.model.Channel;

public final class PlayRequestEvent
{
    public final Channel channel;
    public final Rect bounds;
    public final Fragment parentFragment;
    public final boolean fullScreen;

    public PlayRequestEvent(Channel channel)
    {
        this.channel = channel;
        // The only constructor sets bounds and parentFragment to null and fullScreen to false, so
        // every instance carries just the channel.
        this.bounds = null;
        this.parentFragment = null;
        this.fullScreen = false;
    }
}
