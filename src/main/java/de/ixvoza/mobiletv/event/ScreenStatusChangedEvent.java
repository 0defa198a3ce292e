/*
 * Holds one screen-on flag; the constructor always overwrites the false default, and isScreenOn
 * exposes it.
 */
package de.ixvoza.mobiletv.event;

public class ScreenStatusChangedEvent {
    private boolean isScreenOn = false;

    public ScreenStatusChangedEvent(boolean isScreenOn) {
        this.isScreenOn = isScreenOn;
    }

    public boolean isScreenOn() { return  isScreenOn; }
}
