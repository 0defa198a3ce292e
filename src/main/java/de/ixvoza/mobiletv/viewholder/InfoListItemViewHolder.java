/*
 * Shows one entry of an info list and turns a tap into an OpenInfoPageEvent on the event bus.
 * update stores the row position as the root's tag. openPage, which the generated binding attaches
 * to root clicks, reads that tag back as the page index.
 */
package de.ixvoza.mobiletv.viewholder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.OpenInfoPageEvent;

public class InfoListItemViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.root)
  RelativeLayout mRoot;
  @BindView(R.id.name)
  TextView mName;

  public InfoListItemViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }

  public void update(String name, int position) {
    mName.setText(name);
    // The position is boxed as an Integer tag that openPage casts and unboxes, so update must run
    // before the row can be clicked.
    mRoot.setTag(position);
  }

  @OnClick(R.id.root)
  public void openPage(View view) {
    BaseApplication.EventBus.post(new OpenInfoPageEvent((Integer) view.getTag()));
  }
}
