/*
 * Lists one channel's remaining shows for a day in a pinned-section list, using the channels,
 * selectedDayIndex and epg views held by BaseChannelFragment. newInstance stores the channel id
 * and day index as arguments, and onCreate reads them back. setChannels picks the matching channel
 * and fills the adapter with shows not yet ended, and handleUpdate later trims shows that have
 * ended since. Taps and day or play requests travel as events on the app bus, which the fragment
 * listens to from attach to detach.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.EPGPhoneAdapter;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.event.PlayChannelCarusel;
import de.ixvoza.mobiletv.event.PlayEpgChannel;
import de.ixvoza.mobiletv.event.ShowFutureShowEvent;
import de.ixvoza.mobiletv.event.TVProgramDaySelectionEvent;
import de.ixvoza.mobiletv.fragment.BaseChannelFragment;
import de.ixvoza.mobiletv.interfaces.EpgRenderable;
import de.ixvoza.mobiletv.interfaces.Renderable;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.renderables.ShowRenderable;
import de.ixvoza.mobiletv.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * The contents of current channel's tv program.
 */

public class TVProgramContentFragment extends BaseChannelFragment implements AdapterView.OnItemClickListener {
    /**
     * The day index is stored under "program_visibility", which newInstance fills from
     * dayIndex.
     */
    private static final String BUNDLE_KEY_CHANNEL_ID = "channel_id";
    private static final String BUNDLE_KEY_DAY_ID = "program_visibility";

    /**
     * Id from the arguments; setChannels compares it with each channel's id to find the one to
     * show.
     */
    private int channelId;

    private EPGPhoneAdapter adapter;

    private Channel currentChannel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        channelId = getArguments().getInt(BUNDLE_KEY_CHANNEL_ID);
        selectedDayIndex = getArguments().getInt(BUNDLE_KEY_DAY_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_tv_program_content, container, false);

        adapter = new EPGPhoneAdapter();

        final PinnedSectionListView listView = (PinnedSectionListView) rootView.findViewById(R.id.list_tv_program);
        listView.setShadowVisible(false);

        // The loading, content and error views are assigned from this layout, and handleUpdate and
        // setShows toggle the error and loading views.
        epgLoading = rootView.findViewById(R.id.progress_tv_program);
        epgContent = listView;
        epgError = (TextView) rootView.findViewById(R.id.txt_tv_program_error);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return rootView;
    }

    public static TVProgramContentFragment newInstance(int channelId, int dayIndex) {
        TVProgramContentFragment fragment = new TVProgramContentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_CHANNEL_ID, channelId);
        bundle.putInt(BUNDLE_KEY_DAY_ID, dayIndex);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void setChannels() {

        // Scans every channel without stopping, so with duplicate ids the last match wins. With no
        // match, currentChannel and the list stay as they were.
        for (Channel channel : channels) {
            if (channel.id.intValue() == channelId) {
                currentChannel = channel;
                setShows(channel);
            }
        }

    }

    @Override
    public void handleUpdate() {
        List<EpgRenderable> list = adapter.getItems();
        // One item or none counts as no content and also hides the spinner; otherwise ended shows
        // are removed from the front.
        if (list.size() <= 1) {
            epgError.setText(R.string.epg_no_content);
            epgError.setVisibility(View.VISIBLE);
            epgLoading.setVisibility(View.GONE);
        } else {
            epgError.setVisibility(View.GONE);

            // skip to the first show, then remove the shows that have already ended
            int i = 0;
            while (i < list.size() && !(list.get(i) instanceof ShowRenderable)) {
                i++;
            }
            // Removal stops at the first item that hasn't ended, so a later ended show stays. For
            // example, [header, ended, ended, running, next] loses only the two ended shows.
            while (i < list.size() && isShowEnded(list.get(i))) {
                list.remove(i);
            }
            // The trimmed list is handed back, and every item refreshes its content before the
            // list is redrawn.
            adapter.setItems(list);
            for (int j = 0; j < adapter.getCount(); j++) {
                adapter.getItem(j).updateContent();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BaseApplication.EventBus.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BaseApplication.EventBus.unregister(this);
    }

    @Subscribe
    public void programVisibilityChanged(TVProgramDaySelectionEvent event) {
        selectDay(event.selectedDayIndex);
    }

    private void setShows(final Channel channel) {
        final List<EpgRenderable> list = new ArrayList<EpgRenderable>();
        for (int i = 0; i < channel.shows.size(); i++) {
            // isAdded is checked per show, so a detached fragment builds an empty list and shows
            // the no-content message.
            if (!isShowEnded(channel.shows.get(i)) && isAdded()) {
                list.add(new ShowRenderable(channel, this, channel.shows.get(i)));
            }
        }
        adapter.setItems(list);

        // No show or a single remaining one counts as no content, as in handleUpdate.
        if (list.size() <= 1) {
            epgError.setText(R.string.epg_no_content);
            epgError.setVisibility(View.VISIBLE);
        } else {
            epgError.setVisibility(View.GONE);
        }
    }

    /**
     * Items that are not ShowRenderable never count as ended, so such an item stops the removal
     * loop in handleUpdate.
     */
    private boolean isShowEnded(final Renderable renderable) {
        if (renderable instanceof ShowRenderable) {
            return isShowEnded(((ShowRenderable) renderable).getShow());
        }
        return false;
    }

    private boolean isShowEnded(final Show show) {
        final DateTime now = DateTime.now();
        // A show counts as ended only once its cut end lies strictly before now; one ending
        // exactly now still appears.
        return show.getEndCut().isBefore(now);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EpgRenderable renderable = adapter.getItem(position);
        if (renderable instanceof ShowRenderable) {
            Show show = ((ShowRenderable) renderable).getShow();
            // A tap on the running show plays the channel. Any other show is opened as a future
            // show, together with the preview image from the tapped row's ViewHolder tag.
            if (ChannelController.isCurrentShow(show)) {
                BaseApplication.EventBus.post(new PlayChannelCarusel(currentChannel, null, true));
            } else {
                BaseApplication.EventBus.post(new ShowFutureShowEvent(show, ((ShowRenderable.ViewHolder)view.getTag()).previewImage));
            }
        }
    }

    @Subscribe
    public void onPlayChannel(PlayEpgChannel playEpgChannel) {
        // Plays the channel 10 ms later from a Handler on the calling thread's looper, so the new
        // event is posted after the current bus dispatch has returned.
        new Handler().postDelayed(() -> BaseApplication.EventBus.post(new PlayChannelCarusel(playEpgChannel.channel, null, true)), 10);
    }

}
