/*
 * Plays an episode stream in a VideoView by filling in the player hooks of
 * AbstractPlayEpisodeActivity with a MediaPlayer-based controller. setupPlayer registers prepared,
 * completion and error callbacks on the VideoView. When the stream is prepared, the callback hands
 * the MediaPlayer to the controller, clears the spinner, background and shutter, and starts
 * playback. When playback completes, it either reports progress and moves to the next episode or
 * closes the screen. The playbackError flag is set by the error listener and cleared on
 * completion, and it stops onPause from reading a position from a player that is in error.
 */
package com.jalneto.cbeebies.ui.activity.player;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.player.PlayEpisodeData;
import com.jalneto.cbeebies.ui.view.VideoControllerView;
import com.wang.avi.AVLoadingIndicatorView;

public class PlayEpisodeSdk15Activity extends AbstractPlayEpisodeActivity<MediaPlayer> {

  View mShutter;
  VideoView mVideoView;
  AVLoadingIndicatorView mProgress;

  /**
   * Set by the error listener and cleared on completion; while it is true, onPause keeps the last
   * playPosition instead of querying the MediaPlayer.
   */
  private boolean playbackError = false;

  public static void start(Context context, PlayEpisodeData episodeData) {
    Intent intent = new Intent(context, PlayEpisodeSdk15Activity.class);
    // PlayEpisodeData travels as an Intent extra, so it must be a type putExtra accepts.
    intent.putExtra("key_play_episode_data", episodeData);
    context.startActivity(intent);
  }

  @Override
  protected AVLoadingIndicatorView getProgressIndicator() {
    return mProgress;
  }

  @Override protected int getLayoutResId() {
    return R.layout.activity_play_episode_sdk_15;
  }

  @Override
  protected void loadStream(String streamUrl) {
    // Stops the old stream and shows the background and spinner before the new URI loads; the
    // prepared listener set in setupPlayer hides them again once the new stream is ready.
    mVideoView.stopPlayback();
    mVideoView.setVisibility(View.GONE);
    mBackground.setVisibility(View.VISIBLE);
    mProgress.show();
    mVideoView.setVideoURI(Uri.parse(streamUrl));
    mVideoView.setVisibility(View.VISIBLE);
    mShutter.setVisibility(View.VISIBLE);
  }

  @Override
  protected void setupPlayer(boolean noCastSession, String streamUrl) {
    // A missing stream URL ends the activity at once, with errorOccurred set for the superclass to
    // see.
    if (streamUrl == null) {
      errorOccurred = true;
      finish();
      return;
    }
    if (episodeData.backgroundColor != null) {
      mShutter.setBackgroundColor(episodeData.backgroundColor);
    }

    if (noCastSession) {
      mVideoView.setVideoURI(Uri.parse(streamUrl));
      mVideoView.setOnPreparedListener(mediaPlayer -> {
            // getDuration is in milliseconds, so integer division gives whole seconds; for
            // example, 125400 ms becomes 125.
            duration = mediaPlayer.getDuration() / 1000;
            controller.setMediaPlayer(mediaPlayer);
            mProgress.hide();
            mBackground.setVisibility(View.GONE);
            mShutter.setVisibility(View.GONE);
            mVideoView.start();
            controller.show(true);
          }
      );

      mVideoView.setOnCompletionListener(mediaPlayer -> {
          // Pins the position to the full duration, so the progress reported next matches the
          // episode's length.
          playPosition = duration;
          playbackError = false;
          if (hasNextEpisode()) {
            reportProgress();
            playNext();
          } else {
            finishRequested = true;
            finish();
          }
      });

      mVideoView.setOnErrorListener((mp, what, extra) -> {
        playbackError = true;
        // Returning true tells VideoView the error is handled, so it shows no error dialog and
        // does not fall through to the completion listener.
        return true;
      });

    } else {

      // With a cast session no local player is set up. Only the spinner is hidden.
      mProgress.hide();

    }
  }

  @Override protected void onDestroy() {
    // stopPlayback is only called while playing; after that, the controller's MediaPlayer is
    // released before the superclass tears down.
    if (mVideoView != null && mVideoView.isPlaying()) {
      mVideoView.stopPlayback();
    }
    if (controller != null && controller.getMediaPlayer() != null) {
      controller.getMediaPlayer().release();
    }
    super.onDestroy();
  }

  @Override protected void onPause() {
    if (controller != null && controller.getMediaPlayer() != null && !playbackError) {
      // Converts the current position from milliseconds to seconds, matching the unit used for
      // duration.
      playPosition = controller.getMediaPlayer().getCurrentPosition() / 1000;
    }
    super.onPause();
  }

  @Override protected VideoControllerView<MediaPlayer> createController() {
    return new VideoControllerView<>(this);
  }
}
