/*
 * Stream URL and license server URL for one channel, keyed by its channel id.
 */
package de.ixvoza.mobiletv.model;

public final class StreamingLink {
    public Integer channelId;
    public String url;
    public String licenseServerUrl;
}
