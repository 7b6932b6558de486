/*
 * Connects a PaywallDialogFragment to its layout. The constructor stores the scroll, text, button,
 * image and progress views in the fragment. It wires the subscribe and close views to
 * onSignUpButtonClick and onCloseButtonClick through debouncing listeners. unbind nulls all six
 * fields and detaches both listeners, and throws if called twice.
 */
package com.jalneto.cbeebies.ui.dialog;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class PaywallDialogFragment_ViewBinding implements Unbinder {
    private PaywallDialogFragment target;

    /**
     * Kept only so unbind can detach the listeners; the fragment's mSubscribe holds the same view
     * as subscribeView.
     */
    private View subscribeView;
    private View closeView;

    public PaywallDialogFragment_ViewBinding(final PaywallDialogFragment target, View source) {
        this.target = target;

        View view;
        target.mScroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'mScroll'", ScrollView.class);
        target.mSubscription = Utils.findRequiredViewAsType(source, R.id.paywall_subscription, "field 'mSubscription'", AppCompatTextView.class);
        // The subscribe view is both a field and a click source, so it is found once and cast
        // separately. The description names both uses for the error raised when the view is
        // missing.
        view = Utils.findRequiredView(source, R.id.paywall_subscribe, "field 'mSubscribe' and method 'onSignUpButtonClick'");
        target.mSubscribe = Utils.castView(view, R.id.paywall_subscribe, "field 'mSubscribe'", AppCompatButton.class);
        subscribeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // castParam casts the clicked view to AppCompatButton, the type that
                // onSignUpButtonClick takes as its argument.
                target.onSignUpButtonClick(Utils.castParam(v, "doClick", 0, "onSignUpButtonClick", 0, AppCompatButton.class));
            }
        });
        target.mSubscriber = Utils.findRequiredViewAsType(source, R.id.paywall_subscriber, "field 'mSubscriber'", AppCompatTextView.class);
        target.mBugbies = Utils.findRequiredViewAsType(source, R.id.paywall_bugbies, "field 'mBugbies'", ImageView.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", AVLoadingIndicatorView.class);
        view = Utils.findRequiredView(source, R.id.paywall_close, "method 'onCloseButtonClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        PaywallDialogFragment target = this.target;
        // A cleared target marks a finished unbind. After it, the fragment's fields are null,
        // which its price callback checks for.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mScroll = null;
        target.mSubscription = null;
        target.mSubscribe = null;
        target.mSubscriber = null;
        target.mBugbies = null;
        target.mProgress = null;

        subscribeView.setOnClickListener(null);
        subscribeView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
