/*
 * Looks up the three layout views by id, stores them in RecordingsActivity's fields, and sets
 * those fields back to null on unbind.
 */
package de.ixvoza.mobiletv.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.ixvoza.mobiletv.R;

public class RecordingsActivity_ViewBinding implements Unbinder {
  private RecordingsActivity target;

  public RecordingsActivity_ViewBinding(RecordingsActivity target) {
    // Without a given root view, the views are looked up in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public RecordingsActivity_ViewBinding(RecordingsActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing view or a view of the wrong type throws instead of
    // leaving the field null.
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    target.mNoRecordingsTv = Utils.findRequiredViewAsType(source, R.id.noRecordingsTv, "field 'mNoRecordingsTv'", TextView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'mLoadingView'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    RecordingsActivity target = this.target;
    // Setting target to null first makes a second unbind throw instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.mNoRecordingsTv = null;
    target.mLoadingView = null;
  }
}
