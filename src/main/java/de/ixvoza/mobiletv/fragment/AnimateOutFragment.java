package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import timber.log.Timber;

/**
 * Placeholder fragment that takes its slot only briefly: it removes itself about 300 ms after its
 * view is created.
 */
public final class AnimateOutFragment extends Fragment {
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Timber.d("onCreateView");

        // all we need is a plain view as placeholder
        final View placeholder = new View(getActivity());

        // normalize our placeholder to use no space
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(container.getLayoutParams().width, 1);
        placeholder.setLayoutParams(params);

        // wait for animation to be finished and remove ourselves, unless we are gone by then
        placeholder.postDelayed(() -> {
            if (isAdded())
                getFragmentManager().beginTransaction()
                        .remove(AnimateOutFragment.this)
                        .commitAllowingStateLoss();
        }, 300);

        return placeholder;
    }
}
