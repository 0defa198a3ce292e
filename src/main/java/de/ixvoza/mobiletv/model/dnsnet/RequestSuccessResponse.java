/*
 * The result of a gateway call as filled in by Gson; success reads false when the field is missing
 * from the JSON.
 */
package de.ixvoza.mobiletv.model.dnsnet;

/**
 * Answer of the gateway calls that only succeed or fail. error carries the server's text; the
 * session ping answers "relogin" there when the token is no longer known.
 */
public class RequestSuccessResponse {

    private boolean success;
    private String error;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
