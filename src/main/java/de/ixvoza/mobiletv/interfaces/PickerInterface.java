/*
 * Callback that reports the index chosen in a picker.
 */
package de.ixvoza.mobiletv.interfaces;

public interface PickerInterface {
    void selected(int selectedIndex);
}
