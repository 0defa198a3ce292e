/*
 * Shows a fixed, non-cancellable purchase error whose message is the localized invalid-purchase
 * text followed by " (305)". The positive button, labelled with R.string.cancel, only goes back.
 * The negative button, labelled with the URL button text, goes back and then opens the account
 * centre page in a viewing app. Every text is resolved when the fragment is constructed and kept
 * in the arguments bundle for onCreateDialog to read.
 */
package de.ixvoza.mobiletv.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;

public final class ErrorInvalidDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * The fragment manager also uses this constructor on re-creation, so the texts are rebuilt
     * from resources in the language current at that time.
     */
    public ErrorInvalidDialogFragment() {
        Bundle arguments = new Bundle();
        arguments.putString("Title", BaseApplication.Instance.getString(R.string.purchase_dialog_error_invalid_title));
        // The code is part of the message string itself, not a separate field.
        arguments.putString("Message", BaseApplication.Instance.getString(R.string.purchase_dialog_error_invalid_content) + " (305)");
        arguments.putString("OkLabel", BaseApplication.Instance.getString(R.string.cancel));
        arguments.putString("CancelLabel", BaseApplication.Instance.getString(R.string.purchase_dialog_error_url_btn));

        setArguments(arguments);
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("Title");
        String message = getArguments().getString("Message");
        String okLabel = getArguments().getString("OkLabel");
        String cancelLabel = getArguments().getString("CancelLabel");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okLabel, this)
                .setNegativeButton(cancelLabel, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            getActivity().onBackPressed();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // The page is opened after the back navigation, through the fragment's own
            // startActivity.
            getActivity().onBackPressed();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://account-center.example"));
            startActivity(intent);
        }
    }
}
