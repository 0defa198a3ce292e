/*
 * Playback details for a recording: whether playback is allowed and the reason if not, the stream
 * URL, and DRM settings.
 */
package de.ixvoza.mobiletv.model.smw;

public class RecordingData {

    public boolean playAllowed;
    public String playDisallowedReason;
    public String streamUrl;

    /** DRM specific fields **/
    public boolean useDRM;
    public String drmType;
    public String licenseServerUrl;

}
