/*
 * Immutable bundle of the device id and email for a registration request, with no accessors.
 */
package de.ixvoza.mobiletv.model.dnsnet;

public class RegisterRequest {

    private final String udid;
    private final String email;

    public RegisterRequest(String udid, String email) {
        this.udid = udid;
        this.email = email;
    }

}
