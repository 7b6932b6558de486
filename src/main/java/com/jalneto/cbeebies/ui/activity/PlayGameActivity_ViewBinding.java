/*
 * Wires PlayGameActivity's back button. The constructor finds playGameActivity_back in the source
 * view, stores it as mBack and makes its clicks call onBackButtonClick. unbind undoes both steps
 * and can run only once.
 */
package com.jalneto.cbeebies.ui.activity;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;

public class PlayGameActivity_ViewBinding implements Unbinder {
  private PlayGameActivity target;

  private View backView;

  public PlayGameActivity_ViewBinding(PlayGameActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.playGameActivity_back, "field 'mBack' and method 'onBackButtonClick'");
    target.mBack = Utils.castView(view, R.id.playGameActivity_back, "field 'mBack'", ImageButton.class);
    backView = view;
    // The debouncing listener collapses rapid repeat taps, so finish is not requested twice in a
    // row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.onBackButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    PlayGameActivity target = this.target;
    // The first unbind nulls target, so a second call fails here instead of touching cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBack = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
