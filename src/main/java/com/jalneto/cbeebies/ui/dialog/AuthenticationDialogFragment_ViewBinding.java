/*
 * Connects AuthenticationDialogFragment to its layout for ButterKnife. The constructor looks up
 * each required view by id, stores six of them in the fragment's fields, and wires the button, the
 * show-password checkbox and the close button to the fragment's handler methods. unbind reverses
 * this by nulling those fields and removing the three listeners, using the view references kept
 * for that purpose. It may run only once per binding, since the target is cleared on the first
 * call.
 */
package com.jalneto.cbeebies.ui.dialog;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;

public class AuthenticationDialogFragment_ViewBinding implements Unbinder {
  private AuthenticationDialogFragment target;

  private View buttonView;

  private View showPasswordView;

  private View closeView;

  public AuthenticationDialogFragment_ViewBinding(final AuthenticationDialogFragment target,
      View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from the layout or the view has a different
    // type.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.authentication_title, "field 'mTitle'", AppCompatTextView.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.authentication_email, "field 'mEmail'", AppCompatEditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.authentication_password, "field 'mPassword'", AppCompatEditText.class);
    target.mForgotPassword = Utils.findRequiredViewAsType(source, R.id.login_forgot_password, "field 'mForgotPassword'", AppCompatTextView.class);
    target.mBugbies = Utils.findRequiredViewAsType(source, R.id.authentication_bugbies, "field 'mBugbies'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.authentication_button, "field 'mButton' and method 'onAuthenticationButtonClick'");
    target.mButton = Utils.castView(view, R.id.authentication_button, "field 'mButton'", AppCompatButton.class);
    buttonView = view;
    // The debouncing listener lets one click through and ignores further clicks until the main
    // thread has moved on, so a double tap does not call the handler twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAuthenticationButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.authentication_show_password, "method 'onShowPasswordChanged'");
    showPasswordView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // castParam casts the CompoundButton to AppCompatCheckBox and throws if the view is a
        // different kind of CompoundButton.
        target.onShowPasswordChanged(Utils.castParam(p0, "onCheckedChanged", 0, "onShowPasswordChanged", 0, AppCompatCheckBox.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.authentication_close, "method 'onCloseButtonClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    AuthenticationDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mEmail = null;
    target.mPassword = null;
    target.mForgotPassword = null;
    target.mBugbies = null;
    target.mButton = null;

    // Listeners are removed so the views no longer hold the fragment through these anonymous
    // classes.
    buttonView.setOnClickListener(null);
    buttonView = null;
    ((CompoundButton) showPasswordView).setOnCheckedChangeListener(null);
    showPasswordView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
