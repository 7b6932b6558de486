/*
 * Connects a ForgotPasswordDialogFragment to its inflated layout. The constructor looks up the
 * email field and the image by id and stores them in the fragment. It then wires the close and
 * submit views to the fragment's onCloseButtonClick and onSubmitButtonClick through debouncing
 * click listeners. unbind reverses this by nulling the fragment's fields and detaching both
 * listeners, and it may run only once per instance.
 */
package com.jalneto.cbeebies.ui.dialog;

import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;

public class ForgotPasswordDialogFragment_ViewBinding implements Unbinder {
    private ForgotPasswordDialogFragment target;

    /**
     * Kept only so unbind can detach the click listeners set on these two views.
     */
    private View closeView;
    private View submitView;

    public ForgotPasswordDialogFragment_ViewBinding(final ForgotPasswordDialogFragment target, View source) {
        this.target = target;

        View view;
        // The lookup also checks the found view against the given class, and the description
        // string names the field in the error raised when the id is absent or the type does not
        // match.
        target.mEmail = Utils.findRequiredViewAsType(source, R.id.forgot_password_email, "field 'mEmail'", AppCompatEditText.class);
        target.mBugbies = Utils.findRequiredViewAsType(source, R.id.forgot_password_bugbies, "field 'mBugbies'", ImageView.class);
        // Here the description names the handler method instead of a field, since this view is
        // used only as a click source.
        view = Utils.findRequiredView(source, R.id.forgot_password_close, "method 'onCloseButtonClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.forgot_password_button, "method 'onSubmitButtonClick'");
        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubmitButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        ForgotPasswordDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEmail = null;
        target.mBugbies = null;

        closeView.setOnClickListener(null);
        closeView = null;
        submitView.setOnClickListener(null);
        submitView = null;
    }
}
