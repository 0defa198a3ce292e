/*
 * Immutable bundle of the device id and email for a password reset request.
 */
package de.ixvoza.mobiletv.model.dnsnet;

public class ResetPasswordRequest {

    private final String udid;
    private final String email;


    public ResetPasswordRequest(String udid, String email) {
        this.udid = udid;
        this.email = email;
    }

}
