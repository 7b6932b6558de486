/*
 * ButterKnife binding for BaseMenuView. The constructor finds the four buttons by id inside the
 * source view and stores them on the target's fields, and unbind sets those fields back to null.
 */
package com.jalneto.cbeebies.ui.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;

public class BaseMenuView_ViewBinding implements Unbinder {
  private BaseMenuView target;

  public BaseMenuView_ViewBinding(BaseMenuView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field in its message, if the id is absent or the
    // view is not a HomeButton.
    target.mShows = Utils.findRequiredViewAsType(source, R.id.button_shows, "field 'mShows'", HomeButton.class);
    target.mGames = Utils.findRequiredViewAsType(source, R.id.button_games, "field 'mGames'", HomeButton.class);
    target.mLiveStream = Utils.findRequiredViewAsType(source, R.id.button_live_stream, "field 'mLiveStream'", HomeButton.class);
    target.mSettings = Utils.findRequiredViewAsType(source, R.id.button_settings, "field 'mSettings'", HomeButton.class);
  }

  @Override
  public void unbind() {
    BaseMenuView target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mShows = null;
    target.mGames = null;
    target.mLiveStream = null;
    target.mSettings = null;
  }
}
