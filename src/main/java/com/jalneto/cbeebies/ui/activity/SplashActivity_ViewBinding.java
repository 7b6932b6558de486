/*
 * Binds SplashActivity's video view. The constructor finds splash_video_view in the source view as
 * a VideoView and stores it in mVideoView. unbind clears that field and throws if the bindings
 * were already cleared.
 */
package com.jalneto.cbeebies.ui.activity;

import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.splash_video_view, "field 'mVideoView'", VideoView.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
  }
}
