/*
 * Extends the base binding for section fragments. After the base fields are set, it binds the
 * shouter frame and wires the open_section button to onOpenSectionButtonClick; unbind undoes both
 * before handing off to the parent.
 */
package com.jalneto.cbeebies.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;

public class BaseSectionFragment_ViewBinding extends BaseHomeFragment_ViewBinding {
  private BaseSectionFragment target3;

  private View openSectionView;

  public BaseSectionFragment_ViewBinding(final BaseSectionFragment target, View source) {
    super(target, source);

    this.target3 = target;

    target.mSectionMenuShouter = Utils.findRequiredViewAsType(source, R.id.section_menu_shouter, "field 'mSectionMenuShouter'", FrameLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.open_section, "method 'onOpenSectionButtonClick'");
    openSectionView = view;
    // ButterKnife's debouncing listener ignores repeat clicks that come in quick succession, so a
    // fast double tap calls onOpenSectionButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenSectionButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    BaseSectionFragment target = this.target3;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target3 = null;

    target.mSectionMenuShouter = null;

    // The listener is removed before the reference is dropped, so the button no longer calls into
    // the cleared target.
    openSectionView.setOnClickListener(null);
    openSectionView = null;

    super.unbind();
  }
}
