/*
 * Binds InfoListItemViewHolder to its layout and sends root clicks to openPage. The root view is
 * looked up once and used both for the mRoot field and for a DebouncingOnClickListener that
 * forwards through doClick. rootView keeps that view so unbind can remove the listener after
 * clearing the fields, and a second unbind throws IllegalStateException.
 */
package de.ixvoza.mobiletv.viewholder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.ixvoza.mobiletv.R;

public class InfoListItemViewHolder_ViewBinding implements Unbinder {
  private InfoListItemViewHolder target;

  private View rootView;

  public InfoListItemViewHolder_ViewBinding(final InfoListItemViewHolder target, View source) {
    this.target = target;

    View root = Utils.findRequiredView(source, R.id.root, "field 'mRoot' and method 'openPage'");
    target.mRoot = Utils.castView(root, R.id.root, "field 'mRoot'", RelativeLayout.class);
    rootView = root;
    root.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openPage(clickedView);
      }
    });
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
  }

  @Override
  public void unbind() {
    InfoListItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mName = null;

    // Removing the listener drops the anonymous class that captured target.
    rootView.setOnClickListener(null);
    rootView = null;
  }
}
