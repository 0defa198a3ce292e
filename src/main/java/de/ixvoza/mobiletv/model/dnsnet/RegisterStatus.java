/*
 * Lists three registration outcomes: success, email already registered, or failure.
 */
package de.ixvoza.mobiletv.model.dnsnet;

public enum RegisterStatus {
    SUCCESS, EMAIL_ALREADY_REGISTERED, FAILED
}
