/*
 * Adds the home_background image to the base binding. unbind clears it before the base binding
 * clears the content and menu fields, and it throws if called twice.
 */
package com.jalneto.cbeebies.ui.fragment;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;

public class HomeFragment_ViewBinding extends BaseHomeFragment_ViewBinding {
  private HomeFragment target5;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    super(target, source);

    this.target5 = target;

    target.mBackground = Utils.findRequiredViewAsType(source, R.id.home_background, "field 'mBackground'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target5;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target5 = null;

    target.mBackground = null;

    super.unbind();
  }
}
