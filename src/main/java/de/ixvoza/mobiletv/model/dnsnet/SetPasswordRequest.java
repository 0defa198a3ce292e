/*
 * Immutable bundle of the device id, email, a PIN and the new password for setting a password; it
 * declares no accessors.
 */
package de.ixvoza.mobiletv.model.dnsnet;

public class SetPasswordRequest {

    private final String udid;
    private final String email;
    private final String pin;
    private final String password;


    public SetPasswordRequest(String udid, String email, String pin, String password) {
        this.udid = udid;
        this.email = email;
        this.pin = pin;
        this.password = password;
    }

}
