/*
 * ButterKnife binding that finds the inner ImageButton by id and assigns it to HomeButton.mButton.
 * unbind clears the field, and a second unbind throws IllegalStateException.
 */
package com.jalneto.cbeebies.ui.view;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;

public class HomeButton_ViewBinding implements Unbinder {
  private HomeButton target;

  public HomeButton_ViewBinding(HomeButton target, View source) {
    this.target = target;

    target.mButton = Utils.findRequiredViewAsType(source, R.id.home_button, "field 'mButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    HomeButton target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButton = null;
  }
}
