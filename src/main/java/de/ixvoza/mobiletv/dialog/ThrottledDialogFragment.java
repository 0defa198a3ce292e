/*
 * Tells the user the stream is throttled, in a non-cancellable dialog with fixed texts taken from
 * resources at construction. The positive button, labelled as an upgrade, opens the address stored
 * in R.string.throttled_dialog_url in a viewing app. The negative close button only dismisses the
 * dialog. The texts travel in the arguments bundle and are read back in onCreateDialog.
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

public class ThrottledDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * The framework re-creates the fragment through this constructor, which fills the bundle again
     * from resources.
     */
    public ThrottledDialogFragment() {
        Bundle arguments = new Bundle();
        arguments.putString("Title", BaseApplication.Instance.getString(R.string.throttled_dialog_header));
        arguments.putString("Message", BaseApplication.Instance.getString(R.string.throttled_dialog_content));
        arguments.putString("OkLabel", BaseApplication.Instance.getString(R.string.throttled_dialog_upgrade));
        arguments.putString("CancelLabel", BaseApplication.Instance.getString(R.string.close));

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
        // Only the upgrade button acts; the close button relies on the dialog dismissing itself.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The address is read from resources when the button is pressed, not when the dialog
            // is built.
            intent.setData(Uri.parse(BaseApplication.Instance.getString(R.string.throttled_dialog_url)));
            startActivity(intent);
        }
    }
}
