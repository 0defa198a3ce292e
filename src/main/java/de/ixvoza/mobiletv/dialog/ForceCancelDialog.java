/*
 * Shows a non-cancellable alert whose title, message and button label are given by the caller. The
 * strings are kept in the arguments bundle under lowercase keys that differ from those the other
 * dialogs use. onCreateDialog reads them back from there. Pressing the button only closes the
 * dialog, which happens by default for alert buttons.
 */
package de.ixvoza.mobiletv.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public final class ForceCancelDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Used by the fragment manager on re-creation, when it restores the saved arguments itself.
     */
    public ForceCancelDialog() {
    }

    public ForceCancelDialog(String title, String msg, String ok_label) {
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("msg", msg);
        arguments.putString("ok_label", ok_label);

        setArguments(arguments);
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String msg = getArguments().getString("msg");
        String ok_label = getArguments().getString("ok_label");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(ok_label, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button only dismisses the dialog
    }
}
