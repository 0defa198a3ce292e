/*
 * Binds SettingsFragment's redeem-voucher button to its click handler through a debounced
 * listener. No fields are assigned on the fragment. The button view is kept so unbind can detach
 * the listener. unbind throws if called twice.
 */
package de.ixvoza.mobiletv.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.ixvoza.mobiletv.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  private View redeemVoucherView;

  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.redeem_voucher_btn, "method 'onRedeemVoucherClicked'");
    redeemVoucherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRedeemVoucherClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // This null check guards against a second unbind; after it, the view and its listener are
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    redeemVoucherView.setOnClickListener(null);
    redeemVoucherView = null;
  }
}
