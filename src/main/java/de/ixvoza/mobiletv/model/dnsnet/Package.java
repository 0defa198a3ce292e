/*
 * Describes one package a user can subscribe to: an id, a display name, whether the user is
 * subscribed, a price and the channels it contains, each read through a getter.
 */
package de.ixvoza.mobiletv.model.dnsnet;

public class Package {

    private String pid;
    private String name;
    private boolean subscribed;
    /**
     * The price is kept as a string, so no numeric parsing or rounding happens here.
     */
    private String price;
    private PackageChannel[] channels;

    public Package() {}

    public Package(String pid, String name, boolean subscribed, String price, PackageChannel[] channels) {
        this.pid = pid;
        this.name = name;
        this.subscribed = subscribed;
        this.price = price;
        this.channels = channels;
    }

    public String getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public String getPrice() {
        return price;
    }

    public PackageChannel[] getChannels() {
        return channels;
    }
}
