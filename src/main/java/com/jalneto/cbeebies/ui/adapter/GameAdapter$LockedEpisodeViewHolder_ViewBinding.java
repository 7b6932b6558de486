/*
 * Binds the thumbnail frame and image of a locked game card into GameAdapter's locked holder and
 * sends image taps to that holder's onThumbClick. The clicked view is stored so that unbind, which
 * may run only once, can detach the debouncing listener again.
 */
package com.jalneto.cbeebies.ui.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;

public class GameAdapter$LockedEpisodeViewHolder_ViewBinding implements Unbinder {
  private GameAdapter.LockedEpisodeViewHolder target;

  private View thumbClickView;

  public GameAdapter$LockedEpisodeViewHolder_ViewBinding(final GameAdapter.LockedEpisodeViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.thumbLayout = Utils.findRequiredViewAsType(source, R.id.episode_thumb_layout, "field 'thumbLayout'", FrameLayout.class);
    // This view is both the thumb field and the click source; castView checks that it is an
    // AppCompatImageView.
    view = Utils.findRequiredView(source, R.id.episode_thumb, "field 'thumb' and method 'onThumbClick'");
    target.thumb = Utils.castView(view, R.id.episode_thumb, "field 'thumb'", AppCompatImageView.class);
    thumbClickView = view;
    // Taps arriving too soon after a handled one are dropped, so a double tap reaches onThumbClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onThumbClick();
      }
    });
  }

  @Override
  public void unbind() {
    GameAdapter.LockedEpisodeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After the first unbind, target is null, so a second call throws.
    this.target = null;


    target.thumbLayout = null;
    target.thumb = null;

    // Detaching the listener breaks the view's reference to the holder held by the anonymous
    // class.
    thumbClickView.setOnClickListener(null);
    thumbClickView = null;


  }
}
