/*
 * Immutable bundle of stream URL, license server URL and auth XML for the player; only code in
 * this package can construct it, as Channel.getPlayerParams does.
 */
package de.ixvoza.mobiletv.model;

import java.io.Serializable;

public final class PlayerParams implements Serializable {
    public final String url;
    public final String licenseServerUrl;
    public final String authXml;

    PlayerParams(String url, String licenseServerUrl, String authXml) {
        this.url = url;
        this.licenseServerUrl = licenseServerUrl;
        this.authXml = authXml;
    }

    @Override
    public String toString() {
        return PlayerParams.class.getSimpleName() + ", url: " + url +
                ", licenseServerUrl: " + licenseServerUrl + ", authXml: " + authXml;
    }
}
