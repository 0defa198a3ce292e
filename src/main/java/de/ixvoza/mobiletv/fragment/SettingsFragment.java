/*
 * Inflates the settings layout and binds its click handler with ButterKnife; the voucher button
 * opens the registration screen in voucher mode.
 */
package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.RegistrationActivity;

import timber.log.Timber;

/**
 * Settings screen of the drawer. Its only entry opens the voucher redemption.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Binding wires up the OnClick handler; without it the button does nothing.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.redeem_voucher_btn)
    void onRedeemVoucherClicked() {
        // requireContext throws when the fragment is not attached.
        RegistrationActivity.start(requireContext(), RegistrationActivity.Purpose.VOUCHER_CODE);
    }
}
