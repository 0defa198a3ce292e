/*
 * Pager adapter that creates one HomeChannelListFragment per PagerItem, configured by that item's
 * favorite flag. It tracks live fragments by position so that setActiveItem can mark which page is
 * current.
 */
package de.ixvoza.mobiletv.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.ixvoza.mobiletv.fragment.home.HomeChannelListFragment;
import de.ixvoza.mobiletv.model.PagerItem;

import java.util.HashMap;
import java.util.List;

public class HomePageAdapter extends FragmentStatePagerAdapter {
    private List<PagerItem> pagerItems;
    private final HashMap<Integer, Fragment> items = new HashMap<>();

    public HomePageAdapter(FragmentManager fm, List<PagerItem> pagerItems) {
        super(fm);
        this.pagerItems = pagerItems;
    }

    @Override
    public Fragment getItem(int position) {
        // The position is reduced modulo the item count. With two items, position 3 maps to item
        // 1.
        HomeChannelListFragment homeChannelListFragment = HomeChannelListFragment.getInstance(pagerItems.get(position % pagerItems.size()).isFavorite);
        items.put(position, homeChannelListFragment);
        return homeChannelListFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        // Keeps the map limited to fragments that still exist, so setActiveItem finds null for a
        // destroyed page.
        items.remove(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pagerItems.get(position % pagerItems.size()).title.toUpperCase();
    }

    @Override
    public int getCount() {
        return pagerItems.size();
    }

    /**
     * Only pages 0 and 1 are updated. Each live one is activated when it matches the given
     * position and deactivated otherwise.
     */
    public void setActiveItem(int position) {
        if (items.get(0) != null) {
            ((HomeChannelListFragment) items.get(0)).setActivated(position == 0);
        }

        if (items.get(1) != null) {
            ((HomeChannelListFragment) items.get(1)).setActivated(position == 1);
        }
    }
}
