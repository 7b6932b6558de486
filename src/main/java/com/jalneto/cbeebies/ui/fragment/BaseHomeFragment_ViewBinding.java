/*
 * Fills BaseHomeFragment's content frame and menu view from their layout ids and clears them on
 * unbind. findRequiredViewAsType fails when an id is missing or has another view type, and unbind
 * may run only once.
 */
package com.jalneto.cbeebies.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.ui.view.BaseMenuView;

public class BaseHomeFragment_ViewBinding implements Unbinder {
  private BaseHomeFragment target;

  public BaseHomeFragment_ViewBinding(BaseHomeFragment target, View source) {
    this.target = target;

    target.mContent = Utils.findRequiredViewAsType(source, R.id.home_content, "field 'mContent'", FrameLayout.class);
    target.mMenuView = Utils.findRequiredViewAsType(source, R.id.menu_view, "field 'mMenuView'", BaseMenuView.class);
  }

  @Override
  public void unbind() {
    BaseHomeFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;
    target.mMenuView = null;
  }
}
