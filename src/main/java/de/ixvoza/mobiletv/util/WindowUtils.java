/*
 * Adds FLAG_SECURE to windows. It can mark a window or dialog directly, or wrap a WindowManager
 * service so every view added or updated through it gets the flag. getWrappedSystemService decides
 * per request, by inspecting the call stack, whether to wrap the service.
 * SecureWindowManagerWrapper forwards every call to the real manager and only changes the layout
 * params.
 */
package de.ixvoza.mobiletv.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Region;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Objects;

import timber.log.Timber;

public class WindowUtils {


    public static void markWindowAsSecure(final Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    public static Dialog markDialogAsSecure(final Dialog dialog) {
        // requireNonNull throws for a dialog without a window; the same dialog is returned for
        // chaining.
        WindowUtils.markWindowAsSecure(Objects.requireNonNull(dialog.getWindow()));
        return dialog;
    }

    public static Object getWrappedSystemService(final Object service, final String name) {
        if (Context.WINDOW_SERVICE.equals(name)) {
            // window managers not requested from within a Dialog get the secure wrapper
            boolean isDialogWindowManager = false;
            // Walks every stack frame and loads its class by name; a frame from any Dialog
            // subclass is enough to skip wrapping.
            for (final StackTraceElement e : Thread.currentThread().getStackTrace()) {
                try {
                    if (Dialog.class.isAssignableFrom(Class.forName(e.getClassName()))) {
                        isDialogWindowManager = true;
                        break;
                    }
                } catch (ClassNotFoundException notFound) {
                    // Frames whose class cannot be loaded are logged and ignored rather than
                    // stopping the scan.
                    Timber.w("Class not found %s", e.getClassName());
                }
            }

            return isDialogWindowManager ? service : new SecureWindowManagerWrapper(((WindowManager)service));
        }
        return service;
    }

    /**
     * Pure delegation except in addView and updateViewLayout, which pass the params through
     * makeSecure first.
     */
    public static class SecureWindowManagerWrapper implements WindowManager {
        private final WindowManager wm;

        SecureWindowManagerWrapper(final WindowManager wm) {this.wm = wm;}

        @Override public Display getDefaultDisplay() {return wm.getDefaultDisplay();}

        @Override public void removeViewImmediate(final View view) {wm.removeViewImmediate(view);}

        @Override public void addView(final View view, final ViewGroup.LayoutParams params) {wm.addView(view, makeSecure(params));}

        @Override public void updateViewLayout(final View view, final ViewGroup.LayoutParams params) {wm.updateViewLayout(view, makeSecure(params));}

        @Override public void removeView(final View view) {wm.removeView(view);}

        @Override public void requestAppKeyboardShortcuts(final KeyboardShortcutsReceiver receiver, final int deviceId) {wm.requestAppKeyboardShortcuts(receiver, deviceId);}

        @Override public Region getCurrentImeTouchRegion() {return wm.getCurrentImeTouchRegion();}

        private ViewGroup.LayoutParams makeSecure(final ViewGroup.LayoutParams params) {
            // Mutates the caller's params object in place; params that are not
            // WindowManager.LayoutParams pass through without the flag.
            if (params instanceof WindowManager.LayoutParams) {((WindowManager.LayoutParams)params).flags |= WindowManager.LayoutParams.FLAG_SECURE;}
            return params;
        }
    }
}
