/*
 * Links the minimize view in EpgPhoneFragment's layout to its minimize() method through a
 * debouncing click listener, and unbind removes that link.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.ixvoza.mobiletv.R;

public class EpgPhoneFragment_ViewBinding implements Unbinder {

    private EpgPhoneFragment target;
    private View minimize;

    public EpgPhoneFragment_ViewBinding(final EpgPhoneFragment target, View source) {

        this.target = target;
        View view;

        // findRequiredView throws if the layout has no minimize view.
        view = Utils.findRequiredView(source, R.id.minimize, "method 'minimize'");
        minimize = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.minimize();
            }
        });
    }

    @Override
    public void unbind() {
        // Calling unbind a second time throws, because the first call clears target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target = null;

        minimize.setOnClickListener(null);
        minimize = null;
    }
}
