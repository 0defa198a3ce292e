/*
 * Lists three login outcomes: success, access denied or a general failure.
 */
package de.ixvoza.mobiletv.model.dnsnet;

public enum LoginStatus {
    SUCCESS, ACCESS_DENIED, FAILED
}
