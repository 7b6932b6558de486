/*
 * Wraps one ExoPlayer made for a single renderer. prepare flags renderers as being built and asks
 * the HlsRendererBuilder for them; the builder answers through onRenderers, which prepares the
 * ExoPlayer, or onRenderersError, which passes the error on. Every state report, whether from
 * these steps or from the ExoPlayer's own callback, goes through maybeReportPlayerState. release
 * cancels the builder before releasing the ExoPlayer.
 */
package com.jalneto.cbeebies.player;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An ExoPlayer that plays what its {@link HlsRendererBuilder} builds. Reports PREPARING while the
 * renderers are built, then the ExoPlayer's states; each change of state or play-when-ready is
 * reported once.
 */
public class CBeebiesPlayer implements ExoPlayer.Listener {

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    private final HlsRendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private final PlayerControl playerControl;
    /**
     * A copy-on-write list lets a listener be added while a report loop is running over it.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    private boolean buildingRenderers;
    private boolean lastReportedPlayWhenReady;
    /**
     * The starting values (false and IDLE) match an idle player, so the first report comes only
     * when something differs, such as PREPARING after prepare.
     */
    private int lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    private Surface surface;

    public CBeebiesPlayer(HlsRendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player = ExoPlayer.Factory.newInstance(1);
        player.addListener(this);
        playerControl = new PlayerControl(player);
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** The surface the video goes to; the stand-in renderer draws nothing on it. */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void clearSurface() {
        surface = null;
    }

    public void prepare() {
        buildingRenderers = true;
        // Reported before the fetch starts, so listeners see PREPARING at once.
        maybeReportPlayerState();
        rendererBuilder.buildRenderers(this);
    }

    void onRenderers(TrackRenderer... renderers) {
        // Cleared before preparing, so the reports that follow read the ExoPlayer's own state
        // instead of PREPARING.
        buildingRenderers = false;
        player.prepare(renderers);
    }

    void onRenderersError(Exception e) {
        buildingRenderers = false;
        for (Listener listener : listeners) {
            listener.onError(e);
        }
        // With building cleared, the state falls back to the ExoPlayer's. A player never prepared
        // is still IDLE, so listeners get PREPARING, then IDLE.
        maybeReportPlayerState();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void release() {
        // Canceled first, so a fetch finishing later never calls onRenderers on a released player.
        rendererBuilder.cancel();
        buildingRenderers = false;
        surface = null;
        player.release();
    }

    /** In milliseconds, or ExoPlayer.UNKNOWN_TIME before READY. */
    public long getDuration() {
        return player.getDuration();
    }

    /** In milliseconds. */
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        maybeReportPlayerState();
    }

    private void maybeReportPlayerState() {
        boolean playWhenReady = player.getPlayWhenReady();
        // For example, the state reads PREPARING while building, then the ExoPlayer's READY once
        // it is prepared, and each step differs from the last one reported.
        int playbackState = buildingRenderers ? ExoPlayer.STATE_PREPARING : player.getPlaybackState();
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }
}
