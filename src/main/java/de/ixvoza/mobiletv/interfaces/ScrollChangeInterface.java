/*
 * Callback that receives a view's new horizontal and vertical scroll offsets.
 */
package de.ixvoza.mobiletv.interfaces;

import android.view.View;

public interface ScrollChangeInterface {
    void scrollChange(View view, int scrollX, int scrollY);
}
