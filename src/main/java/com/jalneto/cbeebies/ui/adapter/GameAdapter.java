/*
 * Shows games in a RecyclerView, reusing the episode thumbnail sizes and the same split into an
 * unlocked and a locked card. Access is checked against the application context from
 * CBeebiesApplication, so it does not depend on the context given to the constructor. Binding sets
 * the badge texts and visibilities, a state-list background and a rounded thumbnail loaded through
 * Glide. Tapping an unlocked card logs an event and checks access again, then either passes the
 * game to the listener or shows a short toast. Tapping a locked card logs an event and notifies
 * the locked-media listener.
 */
package com.jalneto.cbeebies.ui.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jalneto.cbeebies.CBeebiesApplication;
import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.rest.model.Game;
import com.jalneto.cbeebies.utils.AnalyticsUtils;

import java.util.List;

public class GameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Pixel size taken from the episode thumbnail dimensions, so game and episode thumbnails are
   * decoded at the same size.
   */
  private final int thumbWidth;
  private final int thumbHeight;

  private final List<Game> games;
  private final OnGameClickListener gameClickListener;
  private final OnLockedMediaClickListener lockedMediaClickListener;

  public GameAdapter(Context context, List<Game> games,
                     OnGameClickListener gameClickListener,
                     OnLockedMediaClickListener lockedMediaClickListener) {
    this.games = games;
    this.thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.episode_thumb_width);
    this.thumbHeight = context.getResources().getDimensionPixelSize(R.dimen.episode_thumb_height);
    this.gameClickListener = gameClickListener;
    this.lockedMediaClickListener = lockedMediaClickListener;
  }

  private void bindLockedGame(LockedEpisodeViewHolder holder, Game game) {

    // Set on every bind; with setAddStatesFromChildren on the frame, this state-list background
    // reacts when the thumbnail is pressed.
    holder.thumbLayout.setBackgroundResource(R.drawable.state_list_game);

    RequestOptions options = new RequestOptions()
        .placeholder(R.drawable.episode_placeholder)
        .error(R.drawable.episode_placeholder)
        .override(thumbWidth, thumbHeight)
        .centerCrop();
    Glide.with(holder.itemView.getContext())
        .load(game.getAvatarMobileUrl())
        .apply(options)
        .transform(new RoundedCorners(holder.itemView.getResources().getDimensionPixelSize(R.dimen.episode_thumb_radius)))
        .into(holder.thumb);

  }

  private void bindUnlockedGame(UnlockedEpisodeViewHolder holder, Game game) {

    // Text and visibility are both set on every bind, so a recycled holder never shows the
    // previous game's badges.
    holder.free.setText(R.string.episode_free);
    holder.free.setVisibility(game.isFree() ? View.VISIBLE : View.INVISIBLE);
    holder.newEp.setText(R.string.episode_new);
    holder.newEp.setVisibility(game.isNew ? View.VISIBLE : View.INVISIBLE);

    holder.thumbLayout.setBackgroundResource(R.drawable.state_list_game);

    RequestOptions options = new RequestOptions()
        .placeholder(R.drawable.episode_placeholder)
        .error(R.drawable.episode_placeholder)
        .override(thumbWidth, thumbHeight)
        .centerCrop();
    Glide.with(holder.itemView.getContext())
        .load(game.getAvatarMobileUrl())
        .apply(options)
        .transform(new RoundedCorners(holder.itemView.getResources().getDimensionPixelSize(R.dimen.episode_thumb_radius)))
        .into(holder.thumb);

  }

  @Override
  public int getItemCount() {
    // A null list counts as empty.
    return games != null ? games.size() : 0;
  }

  @Override
  public int getItemViewType(int position) {
    Game game = games.get(position);
    // Type 0 is unlocked and 1 is locked, decided by canAccess against the application context.
    return game.canAccess(CBeebiesApplication.getAppContext()) ? 0 : 1;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The game layouts differ from the episode ones, but the bindings look up the same view ids in
    // them.
    int layoutRes = viewType == 0 ? R.layout.view_media_unlocked : R.layout.view_media_locked;
    View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    return viewType == 0 ? new UnlockedEpisodeViewHolder(itemView) : new LockedEpisodeViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    Game game = games.get(position);
    // Recomputes the type; each cast assumes it still matches the type this holder was created
    // with.
    switch (getItemViewType(position)) {
      case 0:
        bindUnlockedGame((UnlockedEpisodeViewHolder) viewHolder, game);
        break;
      case 1:
        bindLockedGame((LockedEpisodeViewHolder) viewHolder, game);
        break;
    }
  }

  class UnlockedEpisodeViewHolder extends RecyclerView.ViewHolder {

    FrameLayout thumbLayout;

    AppCompatImageView thumb;

    AppCompatTextView free;

    AppCompatTextView newEp;

    /**
     * bind fills thumbLayout before setAddStatesFromChildren is called on it, so the frame's
     * drawable state follows the thumbnail's.
     */
    UnlockedEpisodeViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      thumbLayout.setAddStatesFromChildren(true);
    }

    void onThumbClick() {
      Game game = games.get(getAdapterPosition());
      // The label is the game id alone; for example, game 57 gives "57".
      AnalyticsUtils.trackEvent("Games", "Selected an unlocked game", String.valueOf(game.id));
      // Access is checked again at tap time rather than trusting the layout chosen at bind; when
      // it fails, a toast is shown and the listener is not called.
      if (game.canAccess(CBeebiesApplication.getAppContext())) {
        if (gameClickListener != null) {
          gameClickListener.onGameSelected(game);
        }
      } else {
        Toast.makeText(itemView.getContext(), "Paid!", Toast.LENGTH_SHORT).show();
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

    void onThumbClick() {
      // A locked tap logs the game id and hands off to the locked-media listener without selecting
      // the game.
      Game game = games.get(getAdapterPosition());
      AnalyticsUtils.trackEvent("Games", "Selected a locked game", String.valueOf(game.id));
      if (lockedMediaClickListener != null) {
        lockedMediaClickListener.onLockedMediaClick();
      }
    }
  }

  /**
   * Receives the tapped game when it is accessible.
   */
  public interface OnGameClickListener {
    void onGameSelected(Game game);
  }
}
