/*
 * Repeats a callback for as long as a view is held down. ACTION_DOWN posts a self-rescheduling
 * runnable that runs the callback at once and then every HOLD_TIMEOUT ms. ACTION_UP or
 * ACTION_CANCEL removes it, and the loop also ends when the view becomes disabled.
 */
package de.ixvoza.mobiletv.util;

import android.view.MotionEvent;
import android.view.View;

import timber.log.Timber;

public class OnHoldListener implements View.OnTouchListener {

    private final Runnable mOnHoldListener;
    private static final long HOLD_TIMEOUT = 800;
    private Runnable mCycledHoldListener;

    public OnHoldListener(final Runnable onHoldListener) {
        this.mOnHoldListener = onHoldListener;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Timber.d("ACTION_DOWN");
                // The runnable reposts itself through the field, so removeCallbacks on that same
                // reference stops the cycle. Holding for 2 s gives ticks at about 0, 800 and 1600
                // ms.
                view.post(mCycledHoldListener = () -> {
                    if (!view.isEnabled()) {
                        Timber.d("view disabled stop");
                        view.removeCallbacks(mCycledHoldListener);
                        return;
                    }
                    Timber.d("tick");
                    mOnHoldListener.run();
                    view.postDelayed(mCycledHoldListener, HOLD_TIMEOUT);
                });
                // Consuming the down event keeps the rest of the gesture coming to this listener.
                // Up and cancel return false so the view still handles them.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Timber.d("ACTION_UP");
                view.removeCallbacks(mCycledHoldListener);
                break;
        }
        return false;
    }
}
