/*
 * Holds one public integer constant, SERVER_BULK_CONTENT.
 */
package de.ixvoza.mobiletv.util;

public class CrashlyticsLog {
    public static final int SERVER_BULK_CONTENT     = 502;
}
