/*
 * Lists the information pages in a RecyclerView. When an OpenInfoPageEvent arrives on the event
 * bus, it shows the chosen page in an InfoContentFragment in place of the main content. The
 * adapter is created with the fragment, and the bus subscription lasts from onCreateView to
 * onDestroyView.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.InfoListAdapter;
import de.ixvoza.mobiletv.event.OpenInfoPageEvent;
import de.ixvoza.mobiletv.fragment.InfoContentFragment;
import de.ixvoza.mobiletv.fragment.Tags;

import timber.log.Timber;

public class InfoPhoneFragment extends Fragment {


    private InfoListAdapter mInfoListAdapter;

    public InfoPhoneFragment() {
        mInfoListAdapter = new InfoListAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        View root = inflater.inflate(R.layout.fragment_info, container, false);

        RecyclerView list = (RecyclerView) root.findViewById(R.id.info_list);

        list.setLayoutManager(new LinearLayoutManager(getContext()));

        list.setAdapter(mInfoListAdapter);
        // Registered per view, so no page opens while the view is gone.
        BaseApplication.EventBus.register(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseApplication.EventBus.unregister(this);
    }

    @Subscribe
    public void openPage(OpenInfoPageEvent event) {
        Bundle bundle = new Bundle();
        // Maps list positions 0 to 4 to page keys. Any other position adds no Key, and the title
        // lookup below still needs that index in the adapter's titles.
        switch (event.getPosition()) {
            case 4:
                bundle.putString("Key", "imprint");
                break;
            case 3:
                bundle.putString("Key", "faq");
                break;
            case 2:
                bundle.putString("Key", "youthProtection");
                break;
            case 1:
                bundle.putString("Key", "privacyPolicy");
                break;
            case 0:
                bundle.putString("Key", "termsAndConditions");
                break;
        }

        bundle.putString("Title", mInfoListAdapter.getTitles()[event.getPosition()]);
        FragmentManager fragmentManager = getFragmentManager();
        // Replacing ph_content and adding the change to the back stack lets back return to this
        // list; commitAllowingStateLoss lets it proceed after the state is saved.
        fragmentManager.beginTransaction().replace(R.id.ph_content, Fragment.instantiate(getActivity(), InfoContentFragment.class.getName(), bundle), Tags.InfoContent).addToBackStack(null).commitAllowingStateLoss();
    }
}
