/*
 * Feeds a RecyclerView with episode cards, choosing an unlocked or a locked layout for each
 * position by whether the episode can be accessed. getItemViewType makes that choice, and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder repeats the same
 * check to pick a bind method, which loads the rounded thumbnail through Glide. Tapping an
 * unlocked card logs an analytics event and passes a PlayEpisodeData built from the whole episode
 * list and the tapped position to the episode listener. Tapping a locked card logs an event and
 * notifies the locked-media listener. The context is held weakly, and once it has been collected
 * every episode is shown as locked.
 */
package com.jalneto.cbeebies.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.player.PlayEpisodeData;
import com.jalneto.cbeebies.rest.model.Episode;
import com.jalneto.cbeebies.rest.model.Show;
import com.jalneto.cbeebies.utils.AnalyticsUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Thumbnail size in pixels, read once from dimension resources and passed to Glide's override so
   * that every image is decoded at that size.
   */
  private final int thumbWidth;
  private final int thumbHeight;

  private final List<Episode> episodes;
  private final Show show;
  private final Integer backgroundColor;
  private final OnEpisodeClickListener episodeClickListener;
  private final OnLockedMediaClickListener lockedMediaClickListener;

  /**
   * Held weakly so the adapter does not keep the context alive; getItemViewType treats a cleared
   * reference as no access.
   */
  private final WeakReference<Context> contextRef;

  public EpisodeAdapter(Context context,
                        List<Episode> episodes,
                        Show show,
                        Integer backgroundColor,
                        OnEpisodeClickListener episodeClickListener,
                        OnLockedMediaClickListener lockedMediaClickListener) {
    this.episodes = episodes;
    this.show = show;
    this.backgroundColor = backgroundColor;
    this.thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.episode_thumb_width);
    this.thumbHeight = context.getResources().getDimensionPixelSize(R.dimen.episode_thumb_height);
    this.episodeClickListener = episodeClickListener;
    this.lockedMediaClickListener = lockedMediaClickListener;
    contextRef = new WeakReference<>(context);
  }

  /**
   * Locked cards show only the thumbnail. The same placeholder is drawn while loading and when the
   * load fails, and the corner radius comes from a dimension resource.
   */
  private void bindLockedEpisode(LockedEpisodeViewHolder holder, Episode episode) {
    RequestOptions options = new RequestOptions()
        .placeholder(R.drawable.episode_placeholder)
        .error(R.drawable.episode_placeholder)
        .override(thumbWidth, thumbHeight)
        .centerCrop();
    Glide.with(holder.itemView.getContext())
        .load(episode.avatarMobile)
        .apply(options)
        .transform(new RoundedCorners(holder.itemView.getResources().getDimensionPixelSize(R.dimen.episode_thumb_radius)))
        .into(holder.thumb);
  }

  private void bindUnlockedEpisode(UnlockedEpisodeViewHolder holder, Episode episode) {
    // INVISIBLE keeps each badge's space, so the card layout does not shift. Both outcomes are set
    // on every bind, so a recycled holder never keeps the previous episode's badges.
    holder.free.setVisibility(episode.isFree() ? View.VISIBLE : View.INVISIBLE);
    holder.newEp.setVisibility(episode.isNew ? View.VISIBLE : View.INVISIBLE);
    RequestOptions options = new RequestOptions()
        .placeholder(R.drawable.episode_placeholder)
        .error(R.drawable.episode_placeholder)
        .override(thumbWidth, thumbHeight)
        .centerCrop();
    Glide.with(holder.itemView.getContext())
        .load(episode.avatarMobile)
        .apply(options)
        .transform(new RoundedCorners(holder.itemView.getResources().getDimensionPixelSize(R.dimen.episode_thumb_radius)))
        .into(holder.thumb);
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, but getItemViewType and onBindViewHolder index the list
    // directly, so they are only called when it has items.
    return episodes != null ? episodes.size() : 0;
  }

  @Override
  public int getItemViewType(int position) {
    Episode episode = episodes.get(position);
    // Type 0 is unlocked and 1 is locked; for example, an episode that canAccess rejects, or any
    // episode once the context is gone, gets type 1.
    return contextRef.get() != null && episode.canAccess(contextRef.get()) ? 0 : 1;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The view type picks the layout and the holder class together, and onBindViewHolder casts on
    // the same numbers, so 0 and 1 must mean the same thing in all three methods.
    final int layoutRes = viewType == 0 ? R.layout.view_episode_unlocked : R.layout.view_episode_locked;
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(layoutRes, parent, false);
    return viewType == 0 ? new UnlockedEpisodeViewHolder(itemView) : new LockedEpisodeViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    Episode episode = episodes.get(position);
    // Dispatches on a freshly computed type; each cast relies on that type matching the one this
    // holder was created with.
    switch (getItemViewType(position)) {
      case 0:
        bindUnlockedEpisode((UnlockedEpisodeViewHolder) viewHolder, episode);
        break;
      case 1:
        bindLockedEpisode((LockedEpisodeViewHolder) viewHolder, episode);
        break;
    }
  }

  class UnlockedEpisodeViewHolder extends RecyclerView.ViewHolder {

    FrameLayout thumbLayout;

    AppCompatImageView thumb;

    AppCompatTextView free;

    AppCompatTextView newEp;

    /**
     * bind must run first because it fills thumbLayout. setAddStatesFromChildren then makes the
     * frame's pressed and focused states follow the thumbnail's.
     */
    UnlockedEpisodeViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      thumbLayout.setAddStatesFromChildren(true);
    }

    @SuppressLint("DefaultLocale")
    void onThumbClick() {
      Episode episode = episodes.get(getAdapterPosition());
      // The label is the show id, a slash and the episode id; for example, show 12 and episode 345
      // give "12 / 345".
      AnalyticsUtils.trackEvent(
          "Shows", "Selected an unlocked episode", String.format("%d / %d", show.id, episode.id)
      );
      if (episodeClickListener != null) {
        // Passes the whole list and the tapped index rather than one episode, together with the
        // show's name, background image and colour.
        episodeClickListener.onEpisodeSelected(
                new PlayEpisodeData(show.name, show.backgroundMobileUrl, backgroundColor, episodes, getAdapterPosition(), false)
        );
      }
    }
  }

  class LockedEpisodeViewHolder extends RecyclerView.ViewHolder {

    FrameLayout thumbLayout;

    AppCompatImageView thumb;

    LockedEpisodeViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      thumbLayout.setAddStatesFromChildren(true);
    }

    @SuppressLint("DefaultLocale")
    void onThumbClick() {
      // A locked tap only logs the event and notifies the listener; no playback data is built.
      Episode episode = episodes.get(getAdapterPosition());
      AnalyticsUtils.trackEvent(
          "Shows", "Selected a locked episode", String.format("%d / %d", show.id, episode.id)
      );
      if (lockedMediaClickListener != null) {
        lockedMediaClickListener.onLockedMediaClick();
      }
    }
  }

  /**
   * Receives the playback data for a tapped unlocked episode.
   */
  public interface OnEpisodeClickListener {
    void onEpisodeSelected(PlayEpisodeData episodeData);
  }
}
