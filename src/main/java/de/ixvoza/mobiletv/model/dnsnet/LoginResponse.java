/*
 * Holds the result of a login: a success flag, a device id, a token and a set of tags, with
 * getters for everything except the flag.
 */
package de.ixvoza.mobiletv.model.dnsnet;

import java.util.Set;

public class LoginResponse {

    private boolean success;
    private String deviceId;
    private String token;

    private Set<String> tags;

    public LoginResponse() {}

    public LoginResponse(boolean success, String deviceId, String token, Set<String> tags) {
        this.success = success;
        this.deviceId = deviceId;
        this.token = token;
        this.tags = tags;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns the stored set itself rather than a copy, so changes a caller makes show up here.
     */
    public Set<String> getTags() {
        return tags;
    }
}
