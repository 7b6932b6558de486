package com.jalneto.cbeebies.ui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController.MediaPlayerControl;

import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.utils.AnalyticsUtils;

/**
 * The player's controller: previous, play/pause and next along the bottom of the player's layout.
 * It drives the media player it is given, either an ExoPlayer PlayerControl or a platform
 * MediaPlayer, and tells its listener about clicks and about showing and hiding.
 *
 * @param <T> the type of the media player
 */
public class VideoControllerView<T> extends LinearLayout {

    /**
     * How long the controller stays on screen after show(true), in milliseconds.
     */
    private static final int SHOW_TIMEOUT = 3000;

    public interface VideoControllerListener {
        void onPlayPause();

        void onShow();

        void onHide();

        void onNext();

        void onPrevious();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = this::hide;
    private final ImageButton previousButton;
    private final ImageButton playPauseButton;
    private final ImageButton nextButton;

    private ViewGroup anchor;
    private T mediaPlayer;
    private VideoControllerListener listener;

    public VideoControllerView(Context context) {
        super(context);
        // Each player screen has its own controller and follows its episodes' progress anew.
        AnalyticsUtils.stopListening();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(ContextCompat.getColor(context, R.color.bubblegum_50));
        setVisibility(GONE);
        LayoutInflater.from(context).inflate(R.layout.video_controller, this, true);
        previousButton = findViewById(R.id.video_controller_previous);
        playPauseButton = findViewById(R.id.video_controller_play_pause);
        nextButton = findViewById(R.id.video_controller_next);
        previousButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPrevious();
            }
        });
        playPauseButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPlayPause();
            }
        });
        nextButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNext();
            }
        });
    }

    /**
     * Places the controller along the bottom of the given layout.
     */
    public void setAnchorView(ViewGroup view) {
        if (anchor != null) {
            anchor.removeView(this);
        }
        anchor = view;
        anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setMediaPlayer(T player) {
        mediaPlayer = player;
        updatePlayPause();
    }

    public T getMediaPlayer() {
        return mediaPlayer;
    }

    public void setVideoControllerListener(VideoControllerListener listener) {
        this.listener = listener;
    }

    public void setPreviousButtonEnabled(boolean enabled) {
        previousButton.setEnabled(enabled);
        previousButton.setAlpha(enabled ? 1f : 0.4f);
    }

    public void setNextButtonEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
        nextButton.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * The live stream's green bar.
     */
    public void applyLiveStreamStyle() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.spring_green_70));
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Shows the controller, on top of the layout's other views.
     *
     * @param autoHide true to hide it again after {@link #SHOW_TIMEOUT} milliseconds
     */
    public void show(boolean autoHide) {
        handler.removeCallbacks(hideRunnable);
        updatePlayPause();
        if (!isShowing()) {
            setVisibility(VISIBLE);
            bringToFront();
            if (listener != null) {
                listener.onShow();
            }
        }
        if (autoHide) {
            handler.postDelayed(hideRunnable, SHOW_TIMEOUT);
        }
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        if (isShowing()) {
            setVisibility(GONE);
            if (listener != null) {
                listener.onHide();
            }
        }
    }

    /**
     * Pauses the media player if it plays, starts it otherwise.
     *
     * @return true if it plays now
     */
    public boolean togglePlayPause() {
        if (mediaPlayer instanceof MediaPlayer) {
            MediaPlayer player = (MediaPlayer) mediaPlayer;
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        } else if (mediaPlayer instanceof MediaPlayerControl) {
            MediaPlayerControl player = (MediaPlayerControl) mediaPlayer;
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        }
        updatePlayPause();
        return isPlaying();
    }

    /**
     * Takes the controller off the layout and lets go of the media player and the listener.
     */
    public void release() {
        handler.removeCallbacks(hideRunnable);
        if (anchor != null) {
            anchor.removeView(this);
            anchor = null;
        }
        mediaPlayer = null;
        listener = null;
    }

    private boolean isPlaying() {
        if (mediaPlayer instanceof MediaPlayer) {
            return ((MediaPlayer) mediaPlayer).isPlaying();
        }
        return mediaPlayer instanceof MediaPlayerControl && ((MediaPlayerControl) mediaPlayer).isPlaying();
    }

    private void updatePlayPause() {
        playPauseButton.setImageResource(isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
