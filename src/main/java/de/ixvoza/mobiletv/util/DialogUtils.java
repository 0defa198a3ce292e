/*
 * Shows an error dialog that has a single button and cannot be cancelled. Its title, message and
 * label are stored in a Bundle, so they survive recreation of the fragment. displayErrorDialog
 * builds the dialog with newInstance and adds it through an overridden show. The button either
 * just dismisses the dialog or passes the click on to the hosting activity, depending on its
 * label.
 */
package de.ixvoza.mobiletv.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;

public final class DialogUtils {
    /**
     * Bundle keys under which newInstance stores the values that onCreateDialog and onClick read
     * back.
     */
    private static final String ExtraTitle = "title";
    private static final String ExtraMessage = "msg";
    private static final String ExtraOkLabel = "okLabel";
    private static final String ExtraCancelLabel = "CancelLabel";

    public static void displayErrorDialog(FragmentManager fragmentManager, String title, String message, String okLabel, String dialogTag) {
        ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(title, message, okLabel);
        dialog.show(fragmentManager, dialogTag);
    }

    public static class ErrorDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
        @Override
        public void show(FragmentManager manager, String tag) {
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, though it may then be lost on restore. An IllegalStateException is
            // swallowed, so showing simply does nothing.
            try {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(this, tag);
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                // Ignored
            }
        }

        public static ErrorDialogFragment newInstance(String title, String message, String okLabel) {
            ErrorDialogFragment frag = new ErrorDialogFragment();
            Bundle args = new Bundle();
            // A null title falls back to the fixed text "Fehler", and a null okLabel falls back to
            // a string resource, so instances built here always carry a label.
            args.putString(ExtraTitle, title==null ? "Fehler" : title);
            args.putString(ExtraMessage, message);
            args.putString(ExtraOkLabel, okLabel==null ? BaseApplication.Instance.getString(R.string.close_app_vodafone) : okLabel);
            frag.setArguments(args);
            // Back presses and taps outside cannot dismiss it; only the button closes it.
            frag.setCancelable(false);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getArguments().getString(ExtraTitle);
            String message = getArguments().getString(ExtraMessage);
            String okLabel = getArguments().getString(ExtraOkLabel);

            return new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(okLabel, this)
                    .create();
        }

        /**
         * This is called when a button is clicked.  We forward this to the
         * activity, allowing it to respond.
         */
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // A label whose text equals R.string.ok2 marks a plain acknowledgement, and the click
            // only dismisses the dialog. The labels are compared as text, so any resource with
            // that same text behaves the same way.
            if (getArguments().getString(ExtraOkLabel).equals(getActivity().getResources().getString(R.string.ok2))) {
                return;
            }
            FragmentActivity activity = getActivity();
            // Any other label passes the click and the button index on, but only when the activity
            // implements DialogInterface.OnClickListener.
            if (activity != null && activity instanceof DialogInterface.OnClickListener) {
                ((DialogInterface.OnClickListener)activity).onClick(dialogInterface, i);
            }
        }
    }
}
