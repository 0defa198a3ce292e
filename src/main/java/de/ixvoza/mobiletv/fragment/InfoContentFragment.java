/*
 * Shows one info text, fetched through ConfigController by the key in the arguments and rendered
 * as HTML with tappable links. The arguments must carry ExtraKey. On phones they must also carry
 * ExtraTitle, which sets the action bar title and shows the navigation icon. onDestroy restores
 * the info title and hides the icon on phones and tablets alike.
 */
package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.controller.ConfigController;
import de.ixvoza.mobiletv.util.DimensionUtils;

import io.reactivex.disposables.Disposable;

import timber.log.Timber;

public final class InfoContentFragment extends Fragment {
    public static final String ExtraTitle = "Title";
    public static final String ExtraKey = "Key";

    protected TextView textContent;
    protected CircularProgressView progressBar;

    protected Disposable subscription;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Timber.d("onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_info_content, container, false);

        // we do not need a header for tablet ui
        if(!DimensionUtils.isTablet()) {
            ((MainActivity) getActivity()).getActionBarManager().setTitle(this.getArguments().getString(ExtraTitle));
            ((MainActivity) getActivity()).getActionBarManager().setNavigationIcon(true);
        }

        textContent = (TextView) rootView.findViewById(R.id.tv_info_content);
        progressBar = (CircularProgressView) rootView.findViewById(R.id.pb_info_content_loader);
        // Lets the links produced by Html.fromHtml respond to taps.
        textContent.setMovementMethod(LinkMovementMethod.getInstance());

        // The spinner hides only when a value arrives, and a null value leaves the text empty. On
        // error, Timber logs it and the spinner stays visible.
        subscription = ConfigController.getConfig(this.getArguments().getString(ExtraKey))
                .subscribe(v -> {
                    progressBar.setVisibility(View.GONE);
                    if (v != null) {
                        textContent.setText(Html.fromHtml(v.value));
                    }
                }, Timber :: e);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing keeps a pending result from reaching the callback once the fragment is
        // destroyed.
        if(subscription != null)
            subscription.dispose();

        // give back our actionbar
        ((MainActivity) getActivity()).getActionBarManager().setTitle(getResources().getString(R.string.navigation_info));
        ((MainActivity) getActivity()).getActionBarManager().setNavigationIcon(false);
    }
}
