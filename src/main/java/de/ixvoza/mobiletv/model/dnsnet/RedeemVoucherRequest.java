/*
 * Immutable bundle of the device id, account email and voucher code for redeeming a voucher; it
 * declares no accessors.
 */
package de.ixvoza.mobiletv.model.dnsnet;

public class RedeemVoucherRequest {

    private final String udid;
    private final String email;
    private final String voucher;

    public RedeemVoucherRequest(String udid, String email, String voucher) {
        this.udid = udid;
        this.email = email;
        this.voucher = voucher;
    }
}
