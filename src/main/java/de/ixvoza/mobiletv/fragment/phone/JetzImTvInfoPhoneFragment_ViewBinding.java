/*
 * Connects JetzImTvInfoPhoneFragment to its layout. The constructor finds each of the seven views
 * by id in the inflated view, stores them in the fragment's fields, and routes clicks on the
 * record view to onRecordClicked. unbind clears all of it again.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.ixvoza.mobiletv.R;

public class JetzImTvInfoPhoneFragment_ViewBinding implements Unbinder {
  private JetzImTvInfoPhoneFragment target;

  private View recordTvView;

  public JetzImTvInfoPhoneFragment_ViewBinding(final JetzImTvInfoPhoneFragment target,
      View source) {
    this.target = target;

    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'mScrollView'", ScrollView.class);
    target.mChannelLogoIv = Utils.findRequiredViewAsType(source, R.id.img_epg_current_channel, "field 'mChannelLogoIv'", ImageView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.txt_epg_current_channel_title, "field 'mTitleTv'", TextView.class);
    target.mMoreInfoTv = Utils.findRequiredViewAsType(source, R.id.txt_more_info, "field 'mMoreInfoTv'", TextView.class);
    target.mMoreInfoTitleTv = Utils.findRequiredViewAsType(source, R.id.txt_more_info_title, "field 'mMoreInfoTitleTv'", TextView.class);
    target.mDescriptionTv = Utils.findRequiredViewAsType(source, R.id.txt_epg_current_channel_description, "field 'mDescriptionTv'", TextView.class);
    View view;
    // Each required lookup throws when the layout lacks the id, and the message names the field or
    // method.
    view = Utils.findRequiredView(source, R.id.recordTv, "field 'mRecordTv' and method 'onRecordClicked'");
    target.mRecordTv = Utils.castView(view, R.id.recordTv, "field 'mRecordTv'", TextView.class);
    recordTvView = view;
    // The debouncing listener drops further clicks that arrive right after one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordClicked();
      }
    });
  }

  @Override
  public void unbind() {
    JetzImTvInfoPhoneFragment target = this.target;
    // Runs only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mChannelLogoIv = null;
    target.mTitleTv = null;
    target.mMoreInfoTv = null;
    target.mMoreInfoTitleTv = null;
    target.mDescriptionTv = null;
    target.mRecordTv = null;

    // The view is kept in recordTvView so its listener can still be removed here after the
    // fragment field is cleared.
    recordTvView.setOnClickListener(null);
    recordTvView = null;
  }
}
