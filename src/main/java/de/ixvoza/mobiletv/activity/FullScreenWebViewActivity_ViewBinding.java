/*
 * Looks up the view with id webView, stores it in FullScreenWebViewActivity.mWebView, and nulls
 * that field on unbind.
 */
package de.ixvoza.mobiletv.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.ixvoza.mobiletv.R;

public class FullScreenWebViewActivity_ViewBinding implements Unbinder {
  private FullScreenWebViewActivity target;

  public FullScreenWebViewActivity_ViewBinding(FullScreenWebViewActivity target) {
    // Searches from the window's decor view, so the layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public FullScreenWebViewActivity_ViewBinding(FullScreenWebViewActivity target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    FullScreenWebViewActivity target = this.target;
    // Clearing is one-shot: calling unbind() again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
