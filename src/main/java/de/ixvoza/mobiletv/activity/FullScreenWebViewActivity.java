/*
 * Opens a URL full screen in a WebView with JavaScript turned on. The static starter puts the URL
 * into the intent and onCreate reads it back. The lifecycle callbacks pass pause, resume and
 * destroy on to the WebView.
 */
package de.ixvoza.mobiletv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.ixvoza.mobiletv.R;

/**
 * Shows the page of the "openwebview.url" extra full screen, e.g. a video link from the Mediathek.
 */
public class FullScreenWebViewActivity extends BaseActivity {

    private static final String URL_EXTRA = "openwebview.url";

    @BindView(R.id.webView)
    WebView mWebView;

    /**
     * The given context starts the activity itself, so callers pass an Activity; the intent sets
     * no FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, FullScreenWebViewActivity.class);
        intent.putExtra(URL_EXTRA, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_web_view);
        // Binding must follow setContentView, otherwise mWebView stays null and the settings call
        // below throws.
        ButterKnife.bind(this);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(getIntent().getStringExtra(URL_EXTRA));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity is still fully
        // alive.
        mWebView.destroy();
        super.onDestroy();
    }
}
