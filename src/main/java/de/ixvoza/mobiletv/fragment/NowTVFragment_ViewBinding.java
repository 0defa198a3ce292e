/*
 * Connects the minimize view's clicks to NowTVFragment.close through a debouncing listener, so
 * rapid repeated taps are ignored. unbind clears the listener and both references.
 */
package de.ixvoza.mobiletv.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.ixvoza.mobiletv.R;

public class NowTVFragment_ViewBinding implements Unbinder {
  private NowTVFragment target;

  private View view7f090140;

  @UiThread
  public NowTVFragment_ViewBinding(final NowTVFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.minimize, "method 'close'");
    view7f090140 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind call throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f090140.setOnClickListener(null);
    view7f090140 = null;
  }
}
