/*
 * Subscription paywall dialog that stays hidden behind a progress indicator until the subscription
 * price arrives. onViewCreated binds the views and asks the subscription manager for prices. The
 * callback writes the price on the subscribe button and calls updateViews, which fills the period
 * and trial text, adds a tappable login link, shows the image on non-smartphone layouts, hides the
 * progress and reveals the scroll view. Taps on the login link or the sign-up button dismiss the
 * dialog and call the host activity's listener if it implements one. Those taps and the lifecycle
 * callbacks also record analytics events.
 */
package com.jalneto.cbeebies.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.binaryfork.spanny.Spanny;
import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.subscription.SubscriptionResults;
import com.jalneto.cbeebies.subscription.googleplay.GooglePlaySubscriptionManager;
import com.jalneto.cbeebies.utils.AnalyticsUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;

public class PaywallDialogFragment extends BaseVisibilityFragment {

    ScrollView mScroll;

    AppCompatTextView mSubscription;

    AppCompatButton mSubscribe;

    AppCompatTextView mSubscriber;

    ImageView mBugbies;

    AVLoadingIndicatorView mProgress;

    public interface OnPaywallButtonClickListener {

        void onLoginRequested();

        void onSignUpRequested();
    }

    private Unbinder unbinder;

    /**
     * Set from the host activity in onAttach and cleared in onDetach. It is null when the activity
     * does not implement the interface, and then taps only dismiss and log.
     */
    private OnPaywallButtonClickListener listener;

    /**
     * Every view is null-checked because this runs from the price callback, which can arrive after
     * unbind has nulled the bound fields.
     */
    private void updateViews() {
        Spanny spannable = new Spanny();
        if (mSubscription != null) {
            spannable.append(getString(R.string.paywall_subscription_period), new StyleSpan(Typeface.BOLD));
            spannable.append("\n");
            spannable.append(getString(R.string.paywall_subscription_trial), new StyleSpan(Typeface.NORMAL));
            mSubscription.setText(spannable);
        }
        if (mSubscriber != null) {
            // The same Spanny is reused, so it is cleared before the subscriber text is built;
            // without the clear, the period and trial text would be repeated here.
            spannable.clear();
            spannable.append(String.format("%s ", getString(R.string.paywall_subscriber)), new StyleSpan(Typeface.BOLD));
            spannable.append(getString(R.string.paywall_subscriber_tap), new UnderlineSpan(), new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    dismiss();
                    if (listener != null) {
                        listener.onLoginRequested();
                    }
                    AnalyticsUtils.trackEvent("Paywall", "Clicked on Login");
                }
            });
            mSubscriber.setText(spannable);
            // The link movement method is what lets the ClickableSpan receive taps.
            mSubscriber.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // The framed image is shown only on layouts where R.bool.smartphone is false; otherwise it
        // keeps whatever visibility the layout gives it.
        if (mBugbies != null && !getResources().getBoolean(R.bool.smartphone)) {
            mBugbies.setImageResource(R.drawable.img_circle_bugbies);
            mBugbies.setVisibility(View.VISIBLE);
        }

        if (mProgress != null) {
            mProgress.hide();
        }
        if (mScroll != null) {
            mScroll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // Uses the same window setup as the parental gate: no title bar and a transparent
            // background, requested before any content is set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnPaywallButtonClickListener) getActivity();
        } catch (ClassCastException cce) { // The activity does not implement the listener
            listener = null;
        }
    }

    public void onCloseButtonClick() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.trackEvent("Paywall", "Confronted with the Paywall");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_paywall, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyticsUtils.trackEvent("Paywall", "Closed the Paywall");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onViewCreated, after which updateViews finds null fields.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.trackScreen(getActivity(), "Paywall");
    }

    /**
     * Dismisses first, then hands the sign-up to the host, and logs the choice of the monthly plan
     * together with its product id.
     */
    public void onSignUpButtonClick(AppCompatButton button) {
        dismiss();
        if (listener != null) {
            listener.onSignUpRequested();
        }
        AnalyticsUtils.trackEvent("Paywall", "Clicked Sign up", "Monthly");
        AnalyticsUtils.logSubscriptionPlanSelected("Monthly");
        AnalyticsUtils.logSubscriptionCheckout("Monthly", "cbeebies2_monthly");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // The paywall content is only shown once the subscription price is known
        final WeakReference<PaywallDialogFragment> weakSelf = new WeakReference<>(this);
        final SubscriptionResults.SubscriptionPricesListener pricesListener = new SubscriptionResults.SubscriptionPricesListener() {

            @Override
            public void onPricesLoaded(String price) {
                // weakSelf is cleared after the first delivery, so any later onPricesLoaded call
                // does nothing. A null price is shown as empty text.
                if (weakSelf.get() != null) {
                    if (mSubscribe != null) {
                        mSubscribe.setText(price == null ? "" : price);
                    }
                    updateViews();
                    weakSelf.clear();
                }
            }
        };
        GooglePlaySubscriptionManager.getInstance().fetchPrices(view.getContext(), pricesListener);
    }
}
