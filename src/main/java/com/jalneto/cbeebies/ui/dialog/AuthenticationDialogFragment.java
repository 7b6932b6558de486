/*
 * Signs a user up or logs them in from a dialog, with the mode fixed in onCreate from the
 * arguments set by newInstance. A tap on the button or Done on the keyboard runs
 * onAuthenticationButtonClick, which validates the fields, shows a progress dialog and calls
 * authenticate. That checks connectivity and sends registerUser or logIn through RestService. The
 * callback hides the progress dialog and then shows an error, retries a sign-up that hit an
 * existing account as a login with the same callback, or calls onLoginSucceeded, which stores the
 * result, tells the host activity and closes the dialog.
 */
package com.jalneto.cbeebies.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.binaryfork.spanny.Spanny;
import com.onesignal.OneSignal;
import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.preferences.UserPreferencesManager;
import com.jalneto.cbeebies.rest.RestService;
import com.jalneto.cbeebies.rest.response.AuthenticationResponse;
import com.jalneto.cbeebies.utils.AnalyticsUtils;
import com.jalneto.cbeebies.utils.InternetUtils;
import com.jalneto.cbeebies.utils.KeyboardUtils;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthenticationDialogFragment extends BaseVisibilityFragment {

    public interface AuthenticationListener {
        void onAuthenticated();
    }

    /**
     * Argument key for the mode. When the key or the whole bundle is missing, onCreate picks
     * sign-up.
     */
    private static final String KEY_SIGN_UP = "key_sign_up";

    AppCompatTextView mTitle;
    AppCompatEditText mEmail;
    AppCompatEditText mPassword;
    AppCompatTextView mForgotPassword;
    ImageView mBugbies;
    AppCompatButton mButton;

    /**
     * The host activity, cast in onAttach. It stays null if the activity does not implement the
     * interface, and it is cleared in onDetach.
     */
    private AuthenticationListener listener;
    /**
     * Non-null only while a request is pending. hideProgressDialog dismisses and nulls it, so
     * repeat calls do nothing.
     */
    private ProgressDialog progressDialog;
    private boolean isSignUp;
    private Unbinder unbinder;

    /**
     * Shows the message both in the title, turned red, and as a toast. When the fragment is
     * detached getContext is null and nothing is shown; the title is touched only while views are
     * bound.
     */
    private void showErrorMessage(@StringRes int messageResId) {
        if (getContext() == null) {
            return;
        }

        if (mTitle != null) {
            mTitle.setText(messageResId);
            mTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        }

        Toast.makeText(getContext(), messageResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The keyboard is hidden first, while getView still returns the view, and dismiss comes last
     * so every step before it runs with the fragment attached. On a sign-up, including one retried
     * as a login, the stored sign-up-needed flag is cleared.
     */
    private void onLoginSucceeded(String email, AuthenticationResponse authenticationResponse) {
        KeyboardUtils.hideKeyboard(getView());

        UserPreferencesManager.saveAuthentication(getContext(), authenticationResponse, false);
        if (isSignUp) {
            UserPreferencesManager.setSignUpNeeded(getContext(), false);
        }

        AnalyticsUtils.identifyUser(authenticationResponse.userToken, email, isSignUp);

        if (listener != null) {
            listener.onAuthenticated();
        }

        OneSignal.setEmail(email, authenticationResponse.userToken);

        dismiss();
    }

    private void authenticate(String email, String password) {
        if (getContext() == null) {
            return;
        }

        // Offline, no request is made. The progress dialog goes away, and the NoInternetDialog's
        // button closes this dialog and finishes the host activity.
        if (InternetUtils.isOffline(getContext())) {
            hideProgressDialog();
            new NoInternetDialog(getContext(), (dialog, which) -> {
                dismiss();

                if (getActivity() != null) {
                    getActivity().finish();
                }
            }).show();

            return;
        }

        // Lets the callbacks tell whether this fragment is still around when the response arrives.
        final WeakReference<AuthenticationDialogFragment> weakFragment = new WeakReference<>(this);

        final Callback<AuthenticationResponse> callback = new Callback<AuthenticationResponse>() {
            @Override
            public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
                // Ignores a response that arrives after the fragment was collected or detached.
                if (weakFragment.get() == null || weakFragment.get().getContext() == null) {
                    return;
                }

                hideProgressDialog();

                if (!response.isSuccessful()) {
                    // A 409 status means the account exists: a sign-up retries as a login and a
                    // login shows sign_up_exists. The retry paths return before the weak reference
                    // is cleared, so the retried call, which reuses this callback, still reaches
                    // the fragment.
                    if (response.code() == 409) {
                        retryAuthentication(email, password, getString(R.string.sign_up_exists), this);
                        return;
                    } else {
                        showAuthenticationFailed();
                    }
                }
                else {
                    // Tracked only in login mode. A sign-up that was retried as a login keeps
                    // isSignUp true and is not tracked here.
                    if (!isSignUp) {
                        AnalyticsUtils.trackEvent("Login", "Successfully logged in");
                    }

                    final AuthenticationResponse authenticationResponse = response.body();

                    // A successful status still needs a body whose own status is success. A
                    // conflict reported in the body is handled like a 409.
                    if (authenticationResponse != null) {
                        if (authenticationResponse.isSuccess()) {
                            onLoginSucceeded(email, authenticationResponse);
                        } else if (authenticationResponse.isConflict()) {
                            retryAuthentication(email, password, authenticationResponse.message, this);
                            return;
                        } else {
                            AnalyticsUtils.trackEvent("Login", "Error on login", authenticationResponse.message);
                            showAuthenticationFailed();
                        }
                    } else {
                        showAuthenticationFailed();
                    }
                }
                // Once a final outcome has been handled, the reference is cleared, so any later
                // call on this callback returns early.
                weakFragment.clear();
            }

            @Override
            public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
                // The progress dialog is hidden and the failure shown only while the fragment is
                // still referenced.
                if (weakFragment.get() != null) {
                    hideProgressDialog();
                    showAuthenticationFailed();
                }

                weakFragment.clear();
                t.printStackTrace();
            }
        };

        // Sign-up mode registers and login mode logs in, with the same callback either way.
        if (isSignUp) {
            RestService.getInstance().registerUser(getContext(), email, password, callback);
        } else {
            RestService.getInstance().logIn(getContext(), email, password, callback);
        }
    }

    // The account already exists: on sign up, log in with the same credentials instead
    private void retryAuthentication(String email, String password, String message, final Callback<AuthenticationResponse> callback) {
        if (isSignUp) {
            RestService.getInstance().logIn(getContext(), email, password, callback);
        } else {
            // In login mode the conflict is not retried: the server's message goes to analytics
            // and the user sees sign_up_exists.
            AnalyticsUtils.trackEvent("Login", "Error on login", message);
            showErrorMessage(R.string.sign_up_exists);
        }
    }

    /**
     * Stops at the first failing check and shows its message. For example, an empty email with an
     * empty password shows only the empty-email message, and "kid@mail" fails the pattern, which
     * needs a dot in the domain. A null email counts as empty.
     */
    private boolean validateCredentials(String email, String password) {
        int errorMessageResId;
        if (TextUtils.isEmpty(email)) {
            errorMessageResId = R.string.authentication_empty_email;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            errorMessageResId = R.string.authentication_invalid_email;
        } else if (TextUtils.isEmpty(password)) {
            errorMessageResId = R.string.authentication_empty_password;
        } else {
            return true;
        }

        showErrorMessage(errorMessageResId);

        return false;
    }

    /**
     * Stores the mode in the arguments, so it is kept when the fragment is recreated.
     */
    public static AuthenticationDialogFragment newInstance(boolean isSignUp) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_SIGN_UP, isSignUp);

        AuthenticationDialogFragment fragment = new AuthenticationDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showAuthenticationFailed() {
        showErrorMessage(R.string.authentication_failed);
    }

    private void showForgotPasswordDialog() {
        // The tag check keeps a double tap from stacking two recovery dialogs; the child manager
        // ties the new dialog to this one.
        if (getChildFragmentManager().findFragmentByTag("forgot") == null) {
            new ForgotPasswordDialogFragment().show(getChildFragmentManager(), "forgot");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Taps outside do not close the dialog. requestFeature must come before the content view
        // is set, which DialogFragment does after this method. The keyboard stays hidden at open
        // and the window resizes for it, and the transparent background lets the layout draw its
        // own frame.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();

        if(window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement AuthenticationListener only logs the cast error. The
            // listener stays null, and a success then just closes the dialog.
            listener = (AuthenticationListener)getActivity();
        } catch(ClassCastException e) {
            e.printStackTrace();
        }
    }

    public void onAuthenticationButtonClick() {
        // Null text becomes null, which validateCredentials treats as empty.
        final String email = mEmail.getText() != null ? mEmail.getText().toString() : null;
        final String password = mPassword.getText() != null ? mPassword.getText().toString() : null;

        if (validateCredentials(email, password)) {
            // Indeterminate and not cancelable, so it stays until the request callbacks, or the
            // offline check, dismiss it.
            progressDialog = ProgressDialog.show(getContext(), null, null, true, false);

            authenticate(email, password);
        }
    }

    public void onCloseButtonClick() {
        KeyboardUtils.hideKeyboard(getView());
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments or a missing key default to sign-up.
        isSignUp = getArguments() == null || getArguments().getBoolean(KEY_SIGN_UP, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base result is ignored; the layout inflated here becomes the view.
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_authentication, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only login mode tracks the close, and it does so on any destroy.
        if (!isSignUp) {
            AnalyticsUtils.trackEvent("Login", "Closed login screen");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the bound view fields after super has run.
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

        // The screen name follows the mode and is sent each time the dialog resumes.
        AnalyticsUtils.trackScreen(getActivity(), isSignUp ? "Sign Up" : "Login");
    }

    public void onShowPasswordChanged(AppCompatCheckBox checkBox, boolean checked) {
        // Checked shows plain text and unchecked masks it. The selection then puts the cursor back
        // at the end of the text.
        mPassword.setInputType(checked ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        if (mPassword.getText() != null) {
            mPassword.setSelection(mPassword.getText().length());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        unbinder = ButterKnife.bind(this, view);
        // The title and the button text follow the mode.
        mTitle.setText(isSignUp ? R.string.sign_up_title : R.string.login_title);
        // Done on the keyboard submits like the button and consumes the action.
        mPassword.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onAuthenticationButtonClick();
                return true;
            }

            return false;
        });

        if (!isSignUp) {
            // Login mode only: a bold prompt followed by an underlined part that opens the
            // recovery dialog. LinkMovementMethod is what lets the ClickableSpan receive taps.
            final Spanny spanny = new Spanny(String.format("%s ", getString(R.string.login_forgot_password)), new StyleSpan(Typeface.BOLD));

            spanny.append(
                    getString(R.string.login_forgot_password_tap),
                    new UnderlineSpan(),
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            AnalyticsUtils.trackEvent("Login", "Clicked on recover pass");

                            showForgotPasswordDialog();
                        }
                    });
            mForgotPassword.setText(spanny);
            mForgotPassword.setMovementMethod(LinkMovementMethod.getInstance());
            mForgotPassword.setVisibility(View.VISIBLE);
        }

        mButton.setText(isSignUp ? R.string.sign_up_button : R.string.login_button);

        // The image is shown only where the smartphone resource is false.
        if (!getResources().getBoolean(R.bool.smartphone)) {
            mBugbies.setImageResource(R.drawable.img_circle_bugbies);
            mBugbies.setVisibility(View.VISIBLE);
        }
    }
}
