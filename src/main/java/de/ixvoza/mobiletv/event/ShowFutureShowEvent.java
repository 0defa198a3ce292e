/*
 * Pairs a future show with the view used as a shared element, plus a skipMenu flag.
 */
package de.ixvoza.mobiletv.event;

import android.view.View;

import de.ixvoza.mobiletv.model.Show;

public final class ShowFutureShowEvent{
    public final Show futureShow;
    public final View sharedElementView;
    /**
     * The only mutable field; the constructor never sets it, so it changes only by direct
     * assignment after construction.
     */
    public boolean skipMenu = false;

    public ShowFutureShowEvent(Show futureShow, View sharedElementView){
        this.futureShow = futureShow;
        this.sharedElementView = sharedElementView;
    }
}
