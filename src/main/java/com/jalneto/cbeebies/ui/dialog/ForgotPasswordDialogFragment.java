/*
 * Asks the server to send a password recovery mail for an email typed into a dialog. Submitting,
 * from the button handler or the keyboard's Done action, validates the address locally, then
 * checks connectivity and calls RestService.recoverPassword. The callback reports the result in a
 * toast and closes the dialog on success. The window setup and the extra image follow the same
 * rules as the sign-in dialog.
 */
package com.jalneto.cbeebies.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.rest.RestService;
import com.jalneto.cbeebies.rest.response.PasswordRecoveryResponse;
import com.jalneto.cbeebies.utils.AnalyticsUtils;
import com.jalneto.cbeebies.utils.InternetUtils;
import com.jalneto.cbeebies.utils.KeyboardUtils;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordDialogFragment extends BaseVisibilityFragment {

    AppCompatEditText mEmail;
    ImageView mBugbies;

    private Unbinder unbinder;

    /**
     * Checks run in order: empty first, then the pattern. For example, "kid@mail" passes the first
     * check but fails Patterns.EMAIL_ADDRESS, which needs a dot-separated domain, so the
     * invalid-email toast is shown and false is returned.
     */
    private boolean validateEmail(String email) {
        @StringRes final int errorMessageResourceId;

        if (TextUtils.isEmpty(email)) {
            errorMessageResourceId = R.string.authentication_empty_email;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            errorMessageResourceId = R.string.authentication_invalid_email;
        } else {
            return true;
        }

        Toast.makeText(getContext(), errorMessageResourceId, Toast.LENGTH_SHORT).show();

        return false;
    }

    private void requestPasswordRecovery(String email) {
        // Offline, no request is sent. The NoInternetDialog's button closes this dialog and
        // finishes the host activity.
        if (InternetUtils.isOffline(getContext())) {
            new NoInternetDialog(getContext(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                    getActivity().finish();
                }
            }).show();

            return;
        }

        // Both callbacks return early, or skip the toast, once the fragment is no longer
        // referenced or has lost its context.
        final WeakReference<ForgotPasswordDialogFragment> weakFragment = new WeakReference<>(this);

        RestService.getInstance().recoverPassword(email, new Callback<PasswordRecoveryResponse>() {
            @Override
            public void onResponse(Call<PasswordRecoveryResponse> call, Response<PasswordRecoveryResponse> response) {
                if (weakFragment.get() == null || weakFragment.get().getContext() == null) {
                    return;
                }

                // A missing body gives an empty message, which is used only for analytics.
                final String message = response.body() != null ? response.body().message : "";

                // Any 2xx status counts as sent: a toast confirms it and the dialog closes.
                if(response.isSuccessful()) {
                    AnalyticsUtils.trackEvent("Login", "Successfully on recover pass");
                    Toast.makeText(weakFragment.get().getContext(), R.string.forgot_password_email_sent, Toast.LENGTH_SHORT).show();
                    weakFragment.get().dismiss();
                } else {
                    AnalyticsUtils.trackEvent("Login", "Error on recover pass", message);
                    final int statusCode = response.code();
                    final int messageResource;

                    // Example: 404 maps to the user-not-found text, while 500 or 400 fall back to
                    // the generic failure text.
                    if (statusCode == 404) {
                        messageResource = R.string.forgot_password_user_not_found;
                    } else {
                        messageResource = R.string.authentication_failed;
                    }

                    Toast.makeText(weakFragment.get().getContext(), messageResource, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PasswordRecoveryResponse> call, Throwable t) {
                // Network or conversion failure; the toast is shown only while the fragment is
                // still referenced and attached.
                if (weakFragment.get() != null && weakFragment.get().getContext() != null) {
                    Toast.makeText(weakFragment.get().getContext(), R.string.authentication_failed, Toast.LENGTH_SHORT).show();
                }

                t.printStackTrace();
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Taps outside do not close the dialog.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();

        if(window != null) {
            // The title feature must be requested before the content view is set, which
            // DialogFragment does after this method. The keyboard stays hidden at open and the
            // window resizes for it, and the transparent background lets the layout draw its own
            // frame.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    public void onCloseButtonClick() {
        // Hides the keyboard while the view still exists, then closes.
        KeyboardUtils.hideKeyboard(getView());
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Tracked on every destroy, including ones not caused by the close button.
        AnalyticsUtils.trackEvent("Login", "Closed recover pass screen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the ButterKnife bindings after super has run.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsUtils.trackScreen(getActivity(), "Recover Pass");
    }

    public void onSubmitButtonClick() {
        // The text is read as is, so leading or trailing spaces make the pattern check fail.
        final String email = mEmail.getText().toString();

        if (validateEmail(email)) {
            requestPasswordRecovery(email);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        unbinder = ButterKnife.bind(this, view);
        // Done on the keyboard submits like the button and consumes the action; other actions are
        // left to the default handling.
        mEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSubmitButtonClick();
                    return true;
                }

                return false;
            }
        });

        // The image is shown only where the smartphone resource is false.
        if (!getResources().getBoolean(R.bool.smartphone)) {
            mBugbies.setImageResource(R.drawable.img_circle_bugbies);
            mBugbies.setVisibility(View.VISIBLE);
        }
    }
}
