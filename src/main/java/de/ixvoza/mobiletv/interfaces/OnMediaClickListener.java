/*
 * Callback for previous, play, pause and next media control taps.
 */
package de.ixvoza.mobiletv.interfaces;

public interface OnMediaClickListener {
    void onPrevious();
    void onPlay();
    void onPause();
    void onNext();
}
