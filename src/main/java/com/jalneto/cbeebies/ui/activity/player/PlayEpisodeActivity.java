/*
 * Provides local playback for the abstract player with ExoPlayer. It builds a CBeebiesPlayer with
 * an HLS renderer for the current stream URL, draws it on the SurfaceView and turns player states
 * into shutter, background, spinner and controller changes. loadStream, audio capability changes
 * and onResume rebuild the player through releasePlayer and preparePlayer, while onPause saves the
 * position and releases it. An error passes the same intent data to PlayEpisodeSdk15Activity and
 * closes this activity.
 */
package com.jalneto.cbeebies.ui.activity.player;

import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;
import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.player.CBeebiesPlayer;
import com.jalneto.cbeebies.player.HlsRendererBuilder;
import com.jalneto.cbeebies.player.PlayEpisodeData;
import com.jalneto.cbeebies.ui.view.VideoControllerView;
import com.wang.avi.AVLoadingIndicatorView;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * The video player implementation using ExoPlayer
 */
public class PlayEpisodeActivity extends AbstractPlayEpisodeActivity<PlayerControl>
        implements AudioCapabilitiesReceiver.Listener, CBeebiesPlayer.Listener, SurfaceHolder.Callback {

    /**
     * Shared by all instances and accepting cookies only from the server that set them;
     * setupPlayer makes it the process-wide default when it is not already.
     */
    private static final CookieManager cookieManager;

    AspectRatioFrameLayout mVideoFrame;
    SurfaceView mSurfaceView;
    View mShutter;
    AVLoadingIndicatorView mProgress;

    /**
     * Null whenever released; preparePlayer creates it on demand.
     */
    private CBeebiesPlayer player;
    private AudioCapabilitiesReceiver audioReceiver;
    /**
     * URL of the current stream; null means there is nothing to play, and preparePlayer then
     * finishes the activity.
     */
    private String streamUrl;

    static {
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Start this activity
     *
     * @param context the context starting the activity
     */
    public static void start(Context context, PlayEpisodeData playEpisodeData) {
        // The extra key must match the one readIntentData reads.
        Intent intent = new Intent(context, PlayEpisodeActivity.class);
        intent.putExtra("key_play_episode_data", playEpisodeData);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_play_episode;
    }

    @Override
    protected AVLoadingIndicatorView getProgressIndicator() {
        return mProgress;
    }

    @Override
    protected VideoControllerView<PlayerControl> createController() {
        return new VideoControllerView<>(this);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        mShutter.setVisibility(View.GONE);
        // Example: 1920x1080 with a pixel ratio of 1 gives about 1.78; a height of 0 falls back to
        // 1 so nothing is divided by zero.
        float pixelPortion = height == 0 ? 1 : width * pixelWidthHeightRatio / height;
        mVideoFrame.setAspectRatio(pixelPortion);
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // A rebuild happens only when a player exists, so capability reports that arrive before
        // playback starts do not create one.
        if (player != null) {
            releasePlayer();
            preparePlayer();
        }
    }

    @Override
    public void onError(Exception e) {
        // errorOccurred keeps onDestroy from reporting progress; the alternative activity receives
        // the same PlayEpisodeData.
        errorOccurred = true;
        Intent intent = getIntent();
        PlayEpisodeData data = (PlayEpisodeData) intent.getSerializableExtra("key_play_episode_data");
        PlayEpisodeSdk15Activity.start(this, data);
        finish();
    }

    @Override
    protected void loadStream(String url) {
        streamUrl = url;
        releasePlayer();
        preparePlayer();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_ENDED:
                // The end sets position to duration so progress reads 100 percent. Progress is
                // reported here before moving on, since the activity stays open; on the last
                // episode the close is marked deliberate so onDestroy reports it.
                playPosition = duration;
                if (hasNextEpisode()) {
                    reportProgress();
                    playNext();
                } else {
                    finishRequested = true;
                    finish();
                }
                break;
            case ExoPlayer.STATE_READY:
                if (player != null) {
                    // Duration is stored divided by 1000, matching how onPause stores the
                    // position.
                    duration = player.getDuration() / 1000;
                }
                mShutter.setVisibility(View.GONE);
                mBackground.setVisibility(View.GONE);
                mProgress.hide();
                controller.show(true);
                break;
            case ExoPlayer.STATE_PREPARING:
            case ExoPlayer.STATE_BUFFERING:
                mShutter.setVisibility(View.VISIBLE);
                mBackground.setVisibility(View.VISIBLE);
                mProgress.show();
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (player != null) {
            player.setSurface(surfaceHolder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (player != null) {
            player.clearSurface();
        }
    }

    @Override
    protected void setupPlayer(boolean noCastSession, String stream) {
        // background color
        Integer colorId = episodeData.backgroundColor;
        if (colorId != null) {
            mShutter.setBackgroundColor(colorId);
        }

        // Local playback is set up only when no cast session is active.
        if (noCastSession) {
            // The player is not built here: onResume runs after onCreate and prepares it because
            // streamUrl is set and player is still null.
            streamUrl = stream;
            audioReceiver = new AudioCapabilitiesReceiver(getApplicationContext(), this);
            // The surface callbacks attach the surface to the player and detach it as the surface
            // is created and destroyed.
            mSurfaceView.getHolder().addCallback(this);
            CookieHandler currentHandler = CookieHandler.getDefault();
            if (currentHandler != cookieManager) {
                CookieHandler.setDefault(cookieManager);
            }
        } else {
            // While casting there is no local playback, so the loading indicator is hidden.
            mProgress.hide();
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved before release so that a later reportProgress uses the last
        // position played.
        if (player != null) {
            playPosition = player.getCurrentPosition() / 1000;
        }
        releasePlayer();
        if (audioReceiver != null) {
            audioReceiver.unregister();
        }
        mShutter.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (audioReceiver != null) {
            audioReceiver.register();
        }
        // Rebuilds the player after a pause and on the first start, once setupPlayer or loadStream
        // has set a URL.
        if (streamUrl != null && player == null) {
            preparePlayer();
        }
    }

    private void preparePlayer() {
        if (streamUrl == null) {
            finish();
            return;
        }

        if (player == null) {
            String userAgent = Util.getUserAgent(this, getString(R.string.app_name));
            player = new CBeebiesPlayer(new HlsRendererBuilder(this, userAgent, streamUrl));
            // The player is prepared and given its listener before its control is handed to the
            // controller; surface and autoplay are set again even when the player already existed.
            player.prepare();
            player.addListener(this);
            controller.setMediaPlayer(player.getPlayerControl());
        }
        player.setSurface(mSurfaceView.getHolder().getSurface());
        player.setPlayWhenReady(true);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
