/*
 * Connects an EditFavoritesActivity to its layout and later releases it. The constructor finds the
 * status bar placeholder, the favorite list as a RecyclerView, and the done and cancel views. It
 * wires the done and cancel views to target.done() and target.cancel() through debouncing click
 * listeners. It keeps those two views so unbind() can detach the listeners and null the activity's
 * fields.
 */
package de.ixvoza.mobiletv.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.ixvoza.mobiletv.R;

public class EditFavoritesActivity_ViewBinding implements Unbinder {
  private EditFavoritesActivity target;

  private View view7f0900a9;

  private View view7f090060;

  public EditFavoritesActivity_ViewBinding(EditFavoritesActivity target) {
    // With no root view given, the window's decor view is the search root, so the window must
    // already hold the inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  public EditFavoritesActivity_ViewBinding(EditFavoritesActivity target, View source) {
    this.target = target;

    View view;
    target.statusBarPlaceholder = Utils.findRequiredView(source, R.id.status_bar_placeholder, "field 'statusBarPlaceholder'");
    target.favoriteList = Utils.findRequiredViewAsType(source, R.id.favorite_list, "field 'favoriteList'", RecyclerView.class);
    // The view is kept in a field only so unbind() can remove the listener set below.
    view = Utils.findRequiredView(source, R.id.done, "method 'done'");
    view7f0900a9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.done();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'cancel'");
    view7f090060 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
  }

  @Override
  public void unbind() {
    EditFavoritesActivity target = this.target;
    // Bindings can be cleared once; a second unbind() throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusBarPlaceholder = null;
    target.favoriteList = null;

    // Detaching the listeners drops the anonymous classes that keep a reference to the activity.
    view7f0900a9.setOnClickListener(null);
    view7f0900a9 = null;
    view7f090060.setOnClickListener(null);
    view7f090060 = null;
  }
}
