/*
 * Adds the four views that PlayEpisodeActivity needs on top of the parent binding. The constructor
 * runs the parent's lookups first and then fills the video frame, surface, shutter and progress
 * fields. unbind clears these fields before calling the parent, which clears the shared fields and
 * listeners; a second call throws.
 */
package com.jalneto.cbeebies.ui.activity.player;

import android.view.SurfaceView;
import android.view.View;

import butterknife.internal.Utils;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.jalneto.cbeebies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class PlayEpisodeActivity_ViewBinding extends AbstractPlayEpisodeActivity_ViewBinding {
  /**
   * This binding keeps its own reference with the subclass type, because the parent's field is
   * private and typed as the base activity.
   */
  private PlayEpisodeActivity target;

  public PlayEpisodeActivity_ViewBinding(PlayEpisodeActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mVideoFrame = Utils.findRequiredViewAsType(source, R.id.playEpisodeActivity_video_frame, "field 'mVideoFrame'",
        AspectRatioFrameLayout.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.playEpisodeActivity_surface_view, "field 'mSurfaceView'",
        SurfaceView.class);
    target.mShutter = Utils.findRequiredView(source, R.id.playEpisodeActivity_shutter, "field 'mShutter'");
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.playEpisodeActivity_progress, "field 'mProgress'",
        AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    PlayEpisodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoFrame = null;
    target.mSurfaceView = null;
    target.mShutter = null;
    target.mProgress = null;

    super.unbind();
  }
}
