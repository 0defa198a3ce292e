/*
 * Pager adapter whose page fragments are configured from state stored on the adapter before they
 * are created. Position 0 builds an info fragment from the selected channel and future show.
 * Position 1 builds a channel list fragment from the channels and the parent fragment. Live
 * fragments are kept by position for getActiveItem. The setters only store values and notify
 * nothing, so they must be called before the pager asks for a page.
 */
package de.ixvoza.mobiletv.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.fragment.phone.JetzImTvChannelListPhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.JetzImTvInfoPhoneFragment;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Show;

import java.util.HashMap;
import java.util.List;

public class JetztImTvPageAdapter extends FragmentStatePagerAdapter {

    /**
     * One title per page, and its length is the page count. It holds a single entry, so the pager
     * reports one page.
     */
    private final String[] mPages;
    private final HashMap<Integer, Fragment> items = new HashMap<>();
    private List<Channel> channels;
    private Channel selectedChannel;
    private Fragment parentFragment;
    private Show futureShow;

    public JetztImTvPageAdapter(FragmentManager fm, Fragment parentFragment) {
        super(fm);
        this.parentFragment = parentFragment;
        mPages = new String[]{
                BaseApplication.Instance.getApplicationContext().getResources().getString(R.string.home_jetz_im_tv)
        };
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public void setSelectedChannel(Channel selectedChannel) {
        this.selectedChannel = selectedChannel;
    }

    public void setFutureShow(Show futureShow) {
        this.futureShow = futureShow;
    }

    /**
     * Values from the setters are read only at creation, so an already created fragment keeps what
     * it was given. Any position other than 0 or 1 returns null.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                JetzImTvInfoPhoneFragment jetzImTvInfoPhoneFragment = (JetzImTvInfoPhoneFragment) Fragment.instantiate(
                        BaseApplication.Instance.getApplicationContext(), JetzImTvInfoPhoneFragment.class.getName());
                jetzImTvInfoPhoneFragment.setChannel(selectedChannel);
                jetzImTvInfoPhoneFragment.setFutureShow(futureShow);
                items.put(position, jetzImTvInfoPhoneFragment);
                return jetzImTvInfoPhoneFragment;
            case 1:
                JetzImTvChannelListPhoneFragment jetzImTvChannelListPhoneFragment = (JetzImTvChannelListPhoneFragment) Fragment.instantiate(
                        BaseApplication.Instance.getApplicationContext(), JetzImTvChannelListPhoneFragment.class.getName());
                jetzImTvChannelListPhoneFragment.setParentFragment(parentFragment);
                // With no channels set, the fragment's setChannels is not called.
                if (channels != null) jetzImTvChannelListPhoneFragment.setChannels(channels);
                items.put(position, jetzImTvChannelListPhoneFragment);
                return jetzImTvChannelListPhoneFragment;
            default:
                return null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        items.remove(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps any position inside the title array. With one title, every position
        // maps to it.
        return mPages[position % mPages.length].toUpperCase();
    }

    @Override
    public int getCount() {
        return mPages.length;
    }

    /**
     * Returns the fragment currently live at that position, or null if there is none.
     */
    public Fragment getActiveItem(int position) {
        if (items.containsKey(position)) return items.get(position);
        else return null;
    }
}
