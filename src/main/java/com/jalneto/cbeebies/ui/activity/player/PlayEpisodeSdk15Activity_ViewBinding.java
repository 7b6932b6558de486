/*
 * Finds the video, shutter and progress views in the inflated layout and stores them in the
 * activity's package-private fields, after the superclass binds its own views. unbind reverses
 * this by nulling those fields before handing over to the superclass.
 */
package com.jalneto.cbeebies.ui.activity.player;

import android.view.View;
import android.widget.VideoView;

import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class PlayEpisodeSdk15Activity_ViewBinding extends AbstractPlayEpisodeActivity_ViewBinding {
  private PlayEpisodeSdk15Activity activity;

  public PlayEpisodeSdk15Activity_ViewBinding(PlayEpisodeSdk15Activity target, View source) {
    super(target, source);

    this.activity = target;

    // findRequiredViewAsType fails when the id is absent or the view has the wrong type; the
    // quoted text names the field in that failure.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.playEpisodeActivity_video, "field 'mVideoView'", VideoView.class);
    target.mShutter = Utils.findRequiredView(source, R.id.playEpisodeActivity_shutter, "field 'mShutter'");
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.playEpisodeActivity_progress, "field 'mProgress'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    PlayEpisodeSdk15Activity target = this.activity;
    // activity is nulled on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.mVideoView = null;
    target.mShutter = null;
    target.mProgress = null;

    // The subclass fields are cleared first, then the superclass clears the fields it bound.
    super.unbind();
  }
}
