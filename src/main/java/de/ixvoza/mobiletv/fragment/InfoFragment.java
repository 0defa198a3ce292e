/*
 * Shows an info menu of five entries and loads the chosen entry's text into the ph_info_content
 * placeholder as an InfoContentFragment. Each tap clears the selection in the menu layout, marks
 * the tapped entry and replaces the content fragment with one whose ExtraKey names that entry's
 * text. If nothing has been chosen after 300 ms, the FAQ is loaded and marked instead. The root
 * view consumes every touch.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.ixvoza.mobiletv.R;

import timber.log.Timber;

public final class InfoFragment extends Fragment {
    /**
     * Kept so the click listener can clear the selected state of all menu entries at once.
     */
    private LinearLayout layoutMenu;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Timber.d("onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_info, container, false);

        TextView faqMenuItem = (TextView) rootView.findViewById(R.id.tv_info_menu_faq);
        TextView termsMenuItem = (TextView) rootView.findViewById(R.id.tv_info_menu_terms);
        TextView privacyMenuItem = (TextView) rootView.findViewById(R.id.tv_info_menu_privacy);
        TextView youthMenuItem = (TextView) rootView.findViewById(R.id.tv_info_menu_youth_protection);
        TextView impressumMenuItem = (TextView) rootView.findViewById(R.id.tv_info_menu_impressum);
        layoutMenu = (LinearLayout) rootView.findViewById(R.id.ll_info_menu);
        TextView buildTextView = (TextView) rootView.findViewById(R.id.tv_info_menu_build_number);

        faqMenuItem.setOnClickListener(onMenuClickListener);
        termsMenuItem.setOnClickListener(onMenuClickListener);
        privacyMenuItem.setOnClickListener(onMenuClickListener);
        youthMenuItem.setOnClickListener(onMenuClickListener);
        impressumMenuItem.setOnClickListener(onMenuClickListener);

        // find out build and version info
        try {
            // Any failure in this lookup is swallowed, leaving the build label with its layout
            // text.
            final PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            buildTextView.setText("v." + packageInfo.versionName + " (Build " + packageInfo.versionCode + ")");
        } catch (final Exception X) {}

        // Returning true consumes every touch on the root, so touches are not passed on to parent
        // views.
        rootView.setOnTouchListener((View v, MotionEvent event) -> true);

        // After 300 ms the FAQ is shown by default and its menu entry marked, unless the fragment
        // is no longer added or being removed by then, or an entry has been tapped.
        rootView.postDelayed(() -> {
            if(InfoFragment.this.isAdded() && !InfoFragment.this.isRemoving() && !faqMenuItem.isSelected() && !termsMenuItem.isSelected()
                    && !privacyMenuItem.isSelected() && !youthMenuItem.isSelected() && !impressumMenuItem.isSelected()) {
                Bundle extras = new Bundle();
                extras.putString(InfoContentFragment.ExtraKey, "faq");
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.ph_info_content, Fragment.instantiate(getActivity(), InfoContentFragment.class.getName(), extras), Tags.InfoContent)
                        .commitAllowingStateLoss();
                // Marks the FAQ entry just as a tap on it would, so the menu matches the content
                // shown.
                faqMenuItem.setSelected(true);
            }
        }, 300);

        return rootView;
    }

    /**
     * Shared by all five menu entries; the tapped view's id picks the content key.
     */
    private final View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Clears the selected state of every child of the menu, so only the tapped entry stays
            // marked.
            layoutMenu.dispatchSetSelected(false);
            v.setSelected(true);
            Bundle extras = new Bundle();

            // Each of the five entries maps to its own config key. Any other id leaves extras
            // without ExtraKey.
            switch (v.getId()) {
                case R.id.tv_info_menu_faq:
                    extras.putString(InfoContentFragment.ExtraKey, "faq");
                    break;
                case R.id.tv_info_menu_terms:
                    extras.putString(InfoContentFragment.ExtraKey, "termsAndConditions");
                    break;
                case R.id.tv_info_menu_privacy:
                    extras.putString(InfoContentFragment.ExtraKey, "privacyPolicy");
                    break;
                case R.id.tv_info_menu_youth_protection:
                    extras.putString(InfoContentFragment.ExtraKey, "youthProtection");
                    break;
                case R.id.tv_info_menu_impressum:
                    extras.putString(InfoContentFragment.ExtraKey, "imprint");
                    break;
            }

            // Replacing drops whatever content fragment the placeholder holds, so only the latest
            // choice is shown. commitAllowingStateLoss lets the commit go through even after state
            // has been saved.
            getFragmentManager().beginTransaction()
                    .replace(R.id.ph_info_content, Fragment.instantiate(getActivity(), InfoContentFragment.class.getName(), extras), Tags.InfoContent)
                    .commitAllowingStateLoss();
        }
    };
}
