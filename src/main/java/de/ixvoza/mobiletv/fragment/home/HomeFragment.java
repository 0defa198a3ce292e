/*
 * Sets up the two-tab pager of the home screen, and all page changes take one path. A user
 * selection and the first layout both go through onPageChanged, which activates the page in the
 * adapter, tells the optional listener and saves the position. The saved position is restored
 * before the change listener is added.
 */
package de.ixvoza.mobiletv.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.HomePageAdapter;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.model.PagerItem;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Home screen: page 0 lists all channels, page 1 the favorites. It opens at the page stored under
 * SharedPreSelectedHomePagePos and stores every page change there.
 */
public class HomeFragment extends Fragment {
    private ViewPager mPager;
    private HomePageAdapter mAdapter;
    private OnPageChangedListener mPageChangedListener;

    /**
     * Set by the caller before the fragment is added; called with the position of each selected page.
     */
    public void setPageChangedListener(OnPageChangedListener pageChangedListener) {
        mPageChangedListener = pageChangedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);

        List<PagerItem> pagerItems = new ArrayList<>();
        pagerItems.add(new PagerItem("Alle Sender", false));
        pagerItems.add(new PagerItem("Favoriten", true));
        // The adapter gets the child fragment manager, so its page fragments belong to this
        // fragment.
        mAdapter = new HomePageAdapter(getChildFragmentManager(), pagerItems);
        mPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(mPager);
        // Restored without animation and before the page listener exists, so restoring fires no
        // onPageChanged; e.g. a stored 1 opens the favorites.
        mPager.setCurrentItem(PreferencesManager.getInstance().getSetting(Constants.SharedPreSelectedHomePagePos, 0), false);

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });
        // The pages get their views in the pager's first layout pass; the first page is activated
        // once after it.
        mPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so later layout passes don't activate the page again.
                mPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Reports the restored page, which the page listener never saw.
                onPageChanged(mPager.getCurrentItem());
            }
        });
        return rootView;
    }

    /**
     * Runs once for the restored page and then for every selection. The adapter is activated
     * before the listener hears of it, and the preference write makes the next onCreateView open
     * at this page.
     */
    private void onPageChanged(int position) {
        mAdapter.setActiveItem(position);
        if (mPageChangedListener != null) {
            mPageChangedListener.onPageChanged(position);
        }
        PreferencesManager.getInstance().setSetting(Constants.SharedPreSelectedHomePagePos, position);
    }

    /**
     * Implemented by the owner to follow which home page is visible.
     */
    public interface OnPageChangedListener {
        void onPageChanged(int position);
    }
}
