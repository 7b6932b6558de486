/*
 * Binds LiveStreamActivity's progress view. The constructor looks up R.id.progress in the source
 * view and stores it in mProgress, and unbind later clears that field.
 */
package com.jalneto.cbeebies.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LiveStreamActivity_ViewBinding implements Unbinder {
  private LiveStreamActivity target;

  public LiveStreamActivity_ViewBinding(LiveStreamActivity target, View source) {
    this.target = target;

    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    LiveStreamActivity target = this.target;
    // Unbind works only once, because the first call nulls the stored target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgress = null;
  }
}
