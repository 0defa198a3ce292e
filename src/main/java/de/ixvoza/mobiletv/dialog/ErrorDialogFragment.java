/*
 * Shows a non-cancellable alert with a title, a message and one button. The constructors put the
 * texts into the arguments bundle under "Title", "Message" and "OkLabel", which the fragment
 * framework restores when it recreates the fragment, and onCreateDialog reads them back from
 * there. Where the caller omits them, the title comes from R.string.warning and the button label
 * from R.string.close. show is overridden so that adding the dialog never throws. A button press
 * closes the dialog, and only when the message is the player root error text does it also leave
 * the screen and open a web page.
 */
package de.ixvoza.mobiletv.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;

public final class ErrorDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Lets the fragment manager re-create the fragment; the saved arguments bundle is then
     * supplied by the framework.
     */
    public ErrorDialogFragment() {
    }

    public ErrorDialogFragment(String message) {
        Bundle arguments = new Bundle();
        arguments.putString("Title", BaseApplication.Instance.getString(R.string.warning));
        arguments.putString("Message", message);
        arguments.putString("OkLabel", BaseApplication.Instance.getString(R.string.close));

        setArguments(arguments);
        // Back presses and outside taps do not close the dialog, so the button is the only way
        // out.
        setCancelable(false);
    }

    public ErrorDialogFragment(String title, String message) {
        Bundle arguments = new Bundle();
        arguments.putString("Title", title);
        arguments.putString("Message", message);
        arguments.putString("OkLabel", BaseApplication.Instance.getString(R.string.close));

        setArguments(arguments);
        setCancelable(false);
    }

    public ErrorDialogFragment(String title, String message, String okLabel) {
        Bundle arguments = new Bundle();
        arguments.putString("Title", title);
        arguments.putString("Message", message);
        arguments.putString("OkLabel", okLabel);

        setArguments(arguments);
        setCancelable(false);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            // Ignore if the dialog can't be added
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("Title");
        String message = getArguments().getString("Message");
        String okLabel = getArguments().getString("OkLabel");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okLabel, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The branch is chosen by comparing the message text with the localized
        // R.string.player_root_error, so a caller only gets the redirect by passing exactly that
        // string. Any other press just closes the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE && getArguments().getString("Message").equals(getString(R.string.player_root_error))) {
            // The current screen is left first, then the browser page is opened from the same
            // activity.
            getActivity().onBackPressed();

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile-tv.example/watch/?tracking=AndApp"));
            getActivity().startActivity(intent);
        }
    }
}
