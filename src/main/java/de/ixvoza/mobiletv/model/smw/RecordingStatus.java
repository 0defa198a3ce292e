/*
 * Three recording states: waiting, available or failed.
 */
package de.ixvoza.mobiletv.model.smw;

public enum RecordingStatus {
    WAITING, AVAILABLE, FAILED
}
