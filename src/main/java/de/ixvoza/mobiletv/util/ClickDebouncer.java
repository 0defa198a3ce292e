/*
 * Wraps a click listener so that clicks arriving within one second of the last accepted click are
 * dropped.
 */
package de.ixvoza.mobiletv.util;

import android.os.SystemClock;
import android.view.View;

public class ClickDebouncer {
    private static final long DEBOUNCE_TIME = 1000;

    public static void setClickListener(View button, View.OnClickListener clickListener){
        button.setOnClickListener(new View.OnClickListener() {
            // Each wrapped button has its own timestamp, so one button never blocks another.
            private long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - lastClickTime < DEBOUNCE_TIME)
                    return;

                clickListener.onClick(v);
                // Taken after the listener returns, so the one-second window counts from the end
                // of handling.
                lastClickTime = SystemClock.elapsedRealtime();
            }
        });
    }
}
