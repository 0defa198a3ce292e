/*
 * Lightweight copy of a channel's id, name and logo, all set once through the constructor.
 */
package de.ixvoza.mobiletv.model;

public class ChannelFav {

    public Integer id;

    public String name;

    public String channelLogo;


    public ChannelFav(Integer id, String name, String channelLogo) {
        this.id = id;
        this.name = name;
        this.channelLogo = channelLogo;
    }
}
