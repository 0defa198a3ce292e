/*
 * Shows a web page inside the host MainActivity. The URL and action bar title come from the
 * arguments "openwebview.url" and "openwebview.title". Links starting with "market" go to an
 * external activity, links URLUtils treats as video open FullScreenWebViewActivity, and any other
 * link loads in this WebView. The fragment turns on the action bar's navigation icon when its view
 * is created and restores the bar's padding, icon and color when the view is destroyed. It also
 * forwards pause and resume to the WebView.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.FullScreenWebViewActivity;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.util.URLUtils;
import de.ixvoza.mobiletv.widget.PicassoTextView;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class WebViewFragment extends Fragment {

    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Timber.d("onCreateView");

        mWebView = (WebView) inflater.inflate(R.layout.fragment_webview, container, false);

        // The subscriber id is sent as the X-Encrypted-Msisdn header only on the first loadUrl
        // call below; later navigations use loadUrl without headers.
        String msisdn = Constants.SubscriberId;

        ((MainActivity) getActivity()).getActionBarManager().setNavigationIcon(true);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                URLUtils.isVideoUrl(getContext(), url);

                // Hands "market" links to the system through ACTION_VIEW; returning true stops the
                // WebView from loading them itself.
                if (url.startsWith("market")) {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                    return  true;
                } else if (URLUtils.isVideoUrl(getContext(), url)) {
                    FullScreenWebViewActivity.startActivity(getContext(), url);
                    return  true;
                } else {
                    view.loadUrl(url);
                    return false;
                }

            }
        });

        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("X-Encrypted-Msisdn", msisdn);
        // Cookies are accepted before the first request so the page can set them.
        CookieManager.getInstance().setAcceptCookie(true);

        String url = getArguments().getString("openwebview.url");
        mWebView.loadUrl(url, extraHeaders);

        return mWebView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        PicassoTextView title = ((MainActivity) getActivity()).getActionBarManager().getActionbarTitle();
        String titleText = getArguments().getString("openwebview.title");
        // A missing title argument shows an empty action bar title rather than the previous one.
        title.setText(titleText == null ? "" : titleText);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarding pause and resume lets the WebView suspend and restart its page work along
        // with the fragment.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the WebView's back/forward state into the fragment's saved state. On the back
        // stack the view, and with it that state, is already gone.
        if (mWebView != null)
            mWebView.saveState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        ((MainActivity) getActivity()).getActionBarManager().getActionbarTitle().setPadding(0,0,0,0);
        ((MainActivity) getActivity()).getActionBarManager().setNavigationIcon(false);
        // Nulling the field after destroy lets onSaveInstanceState tell that the view is gone.
        mWebView.destroy();
        mWebView = null;
        ((MainActivity) getActivity()).getActionBarManager().setActionBarMainColor(R.color.actionbar_color);
        super.onDestroyView();
    }
}
