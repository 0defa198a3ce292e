/*
 * Holds one int position, set once by the constructor and read through getPosition.
 */
package de.ixvoza.mobiletv.event;

public class OpenInfoPageEvent {
    int position;

    public OpenInfoPageEvent(int position) {
        this.position = position;
    }

    public int getPosition() { return position; }
}
