/*
 * Alert dialog for a lost connection whose single positive button opens a web support page and
 * then forwards the click to the caller's listener. Cancelling the dialog forwards to the same
 * listener, and touches outside the dialog do not cancel it.
 */
package com.jalneto.cbeebies.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.jalneto.cbeebies.R;

public class NoInternetDialog extends AlertDialog {

    public NoInternetDialog(final Context context, final OnClickListener listener) {
        super(context);
        setTitle(R.string.dialog_no_internet_title);
        setMessage(context.getString(R.string.dialog_no_internet_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_no_internet_button), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSupportPage(context);
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    // Cancel passes 0 as which, a value no button constant uses (BUTTON_POSITIVE
                    // is -1), so the listener can tell a cancel from a button press.
                    listener.onClick(dialog, 0);
                }
            }
        });
        setCanceledOnTouchOutside(false);
    }

    private void openSupportPage(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://helpdesk.example/"));
        // The browser starts only if some activity resolves the intent, which avoids
        // ActivityNotFoundException. NEW_TASK lets a context that is not an Activity launch it.
        if (intent.resolveActivity(packageManager) != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
