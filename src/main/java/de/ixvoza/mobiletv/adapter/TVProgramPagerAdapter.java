/*
 * Feeds a view pager with programme fragments built from a channel list. Each page takes its
 * channel id from its position and its day index from the owning TVProgramFragment at the moment
 * the page fragment is made.
 */
package de.ixvoza.mobiletv.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.ixvoza.mobiletv.fragment.phone.TVProgramContentFragment;
import de.ixvoza.mobiletv.fragment.phone.TVProgramFragment;
import de.ixvoza.mobiletv.model.Channel;

import java.util.List;

/**
 * One programme page per channel, in channel order, for the day selected in the parent fragment
 * when the page is created.
 */
public class TVProgramPagerAdapter extends FragmentStatePagerAdapter {

    private final TVProgramFragment fragment;
    /**
     * Held as given, so the page count follows the caller's list; changes to it need
     * notifyDataSetChanged on this adapter.
     */
    private final List<Channel> channels;

    public TVProgramPagerAdapter(TVProgramFragment fragment, FragmentManager fm, List<Channel> channels) {
        super(fm);
        this.fragment = fragment;
        this.channels = channels;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when a page has no fragment yet, so pages that are kept keep the day they
        // were made with.
        return TVProgramContentFragment.newInstance(channels.get(position).id, fragment.getCurrentDayIndex());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channels.get(position).name;
    }

    @Override
    public int getCount() {
        return channels.size();
    }
}
