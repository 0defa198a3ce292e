/*
 * Connects JetzImTvChannelListPhoneFragment to its layout by finding the epg_list RecyclerView in
 * the inflated view and storing it in mEpgList. unbind sets the field back to null and may run
 * only once, since a second call throws IllegalStateException.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.ixvoza.mobiletv.R;

public class JetzImTvChannelListPhoneFragment_ViewBinding implements Unbinder {
  private JetzImTvChannelListPhoneFragment target;

  public JetzImTvChannelListPhoneFragment_ViewBinding(JetzImTvChannelListPhoneFragment target,
      View source) {
    this.target = target;

    target.mEpgList = Utils.findRequiredViewAsType(source, R.id.epg_list, "field 'mEpgList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    JetzImTvChannelListPhoneFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEpgList = null;
  }
}
