/*
 * Shows the program guide. It inflates the EPG layout, hands the base class its loading, error and
 * content views, and renders each loaded channel list in an EpgContentView. Tapping a show opens
 * its details dialog, the 15-second updates refresh the content view, and day-selection events
 * from the event bus switch the day through selectDay.
 */
package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.event.TVProgramDaySelectionEvent;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.view.EpgContentView;

import timber.log.Timber;

public class EpgFragment extends BaseChannelFragment {
    private EpgContentView epgContentView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Timber.d("onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_epg, container, false);
        ((MainActivity) getActivity()).getActionBarManager().getActionbarTitle().setText(getString(R.string.navigation_tv_program));

        epgLoading = rootView.findViewById(R.id.epg_loading);
        epgError = (TextView) rootView.findViewById(R.id.epg_error);
        epgContent = rootView.findViewById(R.id.epg_content);
        // The content view doubles as the EpgContentView, so the base class toggles its visibility
        // while this fragment fills it.
        epgContentView = (EpgContentView) epgContent;
        epgContentView.setOnShowClickListener((Show show, Channel ch) ->
                ShowDetailsDialogFragment.newInstance(show, ch).show(getFragmentManager(), Tags.ShowDetailsDialog));
        epgContentView.scrollTo(0);
        // Registration lasts until onDestroyView, so day events only arrive while the views that
        // selectDay updates exist.
        BaseApplication.EventBus.register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseApplication.EventBus.unregister(this);
    }

    protected void setChannels() {
        // Passes the shared static list that the base class has just filtered.
        epgContentView.setChannels(channels);
    }

    public void handleUpdate() {
        epgContentView.update();
    }

    @Subscribe
    public void programVisibilityChanged(final TVProgramDaySelectionEvent tvProgramDaySelectionEvent) {
        selectDay(tvProgramDaySelectionEvent.selectedDayIndex);
    }
}
