/*
 * Shows a RecyclerView grid of channels for the current-TV view. The host passes the list through
 * setChannels and the fragment for the adapter through setParentFragment. init runs from
 * onCreateView: it binds the views, registers with the app event bus, and builds the adapter and
 * layout manager. onDestroyView unregisters again. refresh redraws the rows and tells the adapter
 * which range is on screen.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.JetztImTvChannelListAdapter;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.util.DimensionUtils;

import java.util.List;

import timber.log.Timber;

public class JetzImTvChannelListPhoneFragment extends Fragment {

    private JetztImTvChannelListAdapter mChannelListAdapter;
    private List<Channel> channels;
    private Fragment parentFragment;
    @BindView(R.id.epg_list)
    RecyclerView mEpgList;
    private GridLayoutManager mGridLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        View view = inflater.inflate(R.layout.fragment_jetzt_im_tv_channel_list_general, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        ButterKnife.bind(this, view);
        // Registered each time a view is created and unregistered in onDestroyView, so each
        // registration pairs with one view lifetime.
        BaseApplication.EventBus.register(this);

        // The adapter gets parentFragment only here, so setParentFragment must be called before
        // the view is created; a later call reaches only adapters built after it.
        mChannelListAdapter = new JetztImTvChannelListAdapter(parentFragment);
        // Applies the list that setChannels stored last, also when the view is created again.
        if (channels != null) {
            mChannelListAdapter.setChannels(channels);
        }
        int spanCount = 2;
        if (DimensionUtils.isTablet()) {
            spanCount = 1;
        }
        mGridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        mEpgList.setLayoutManager(mGridLayoutManager);
        mEpgList.setAdapter(mChannelListAdapter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseApplication.EventBus.unregister(this);
    }

    /**
     * The list is always stored, so a recreated view starts with the latest one. After init it
     * also goes to the adapter.
     */
    public void setChannels(List<Channel> channels) {
        this.channels = channels;
        if (mChannelListAdapter != null) {
            mChannelListAdapter.setChannels(channels);
            mChannelListAdapter.notifyDataSetChanged();
        }
    }

    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }


    public void refresh() {
        if (mChannelListAdapter != null) {
            if (mGridLayoutManager != null) {
                // Passes the on-screen range to invalidatePreviews. When nothing is laid out, both
                // positions are RecyclerView.NO_POSITION (-1), and that is what the adapter
                // receives. Without a layout manager, only the rebind below happens.
                mChannelListAdapter.invalidatePreviews(mGridLayoutManager.findFirstVisibleItemPosition(), mGridLayoutManager.findLastVisibleItemPosition());
            }
            mChannelListAdapter.notifyDataSetChanged();
        }
    }
}
