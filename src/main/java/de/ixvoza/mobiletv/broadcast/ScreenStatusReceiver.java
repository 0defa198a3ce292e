/*
 * Turns the screen-off and user-present system broadcasts into ScreenStatusChangedEvent posts on
 * the app's event bus: false when the screen goes off, true when it is unlocked.
 */
package de.ixvoza.mobiletv.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.event.ScreenStatusChangedEvent;

/**
 * Tells the app on the event bus that the screen went off, or that the user unlocked it again.
 */
public final class ScreenStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so nothing is posted when the screen merely turns on while
        // still locked.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            BaseApplication.EventBus.post(new ScreenStatusChangedEvent(false));
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            BaseApplication.EventBus.post(new ScreenStatusChangedEvent(true));
        }
    }
}
