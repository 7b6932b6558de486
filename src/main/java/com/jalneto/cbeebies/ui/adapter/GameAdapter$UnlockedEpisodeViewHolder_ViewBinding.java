/*
 * Binds an unlocked game card into GameAdapter's unlocked holder: the thumbnail frame and image
 * plus the free and new badge text views. Image taps go to onThumbClick through a debouncing
 * listener. The clicked view is kept so that unbind, which throws if repeated, can remove that
 * listener after nulling every bound field.
 */
package com.jalneto.cbeebies.ui.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;

public class GameAdapter$UnlockedEpisodeViewHolder_ViewBinding implements Unbinder {
  private GameAdapter.UnlockedEpisodeViewHolder target;

  private View thumbClickView;

  public GameAdapter$UnlockedEpisodeViewHolder_ViewBinding(final GameAdapter.UnlockedEpisodeViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.thumbLayout = Utils.findRequiredViewAsType(source, R.id.episode_thumb_layout, "field 'thumbLayout'", FrameLayout.class);
    // A single lookup supplies both the thumb field and the click target, type-checked by
    // castView.
    view = Utils.findRequiredView(source, R.id.episode_thumb, "field 'thumb' and method 'onThumbClick'");
    target.thumb = Utils.castView(view, R.id.episode_thumb, "field 'thumb'", AppCompatImageView.class);
    thumbClickView = view;
    // Rapid repeat taps are suppressed, so one gesture triggers at most one onThumbClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onThumbClick();
      }
    });
    // The badges are required views, so the inflated game layout must contain both ids.
    target.free = Utils.findRequiredViewAsType(source, R.id.episode_free, "field 'free'", AppCompatTextView.class);
    target.newEp = Utils.findRequiredViewAsType(source, R.id.episode_new, "field 'newEp'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    GameAdapter.UnlockedEpisodeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The first unbind nulls target, and any later call throws IllegalStateException.
    this.target = null;


    target.thumbLayout = null;
    target.thumb = null;
    target.free = null;
    target.newEp = null;

    // Removing the listener drops the view's reference to the holder.
    thumbClickView.setOnClickListener(null);
    thumbClickView = null;


  }
}
