// Stand-in for the ExoPlayer 1.x library: the player itself. States are reported on the main
// looper; while READY and playing, the position follows SystemClock.uptimeMillis and ENDED is
// posted for the moment the media's length has been played.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfMedia = () -> setState(STATE_ENDED);

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    /** Position when the clock was last stopped or started. */
    private long positionMs;
    /** Uptime at which the position started advancing, or -1 while it stands still. */
    private long clockStartMs = -1;

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        long durationUs = 0;
        for (TrackRenderer renderer : renderers) {
            durationUs = Math.max(durationUs, renderer.getDurationUs());
        }
        final long preparedDurationMs = durationUs / 1000;
        setState(STATE_PREPARING);
        handler.post(() -> {
            durationMs = preparedDurationMs;
            setState(STATE_BUFFERING);
        });
        handler.post(() -> setState(STATE_READY));
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            stopClock();
            this.playWhenReady = playWhenReady;
            startClock();
            notifyListeners();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void seekTo(long positionMs) {
        stopClock();
        this.positionMs = durationMs == UNKNOWN_TIME ? Math.max(0, positionMs) : Math.max(0, Math.min(positionMs, durationMs));
        if (playbackState == STATE_READY && this.positionMs == durationMs) {
            handler.post(endOfMedia);
        } else {
            startClock();
        }
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        if (clockStartMs < 0) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - clockStartMs);
    }

    /**
     * ExoPlayer instead reports the buffered position as a percentage of the duration, and gives 0
     * while either is unknown.
     */
    @Override
    public int getBufferedPercentage() {
        // The whole playlist is at hand once the player is ready.
        return playbackState == STATE_READY || playbackState == STATE_ENDED ? 100 : 0;
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        stopClock();
        playbackState = STATE_IDLE;
    }

    private void setState(int state) {
        stopClock();
        playbackState = state;
        if (state == STATE_ENDED) {
            positionMs = durationMs;
        }
        startClock();
        notifyListeners();
    }

    private void startClock() {
        if (playWhenReady && playbackState == STATE_READY) {
            clockStartMs = SystemClock.uptimeMillis();
            handler.postAtTime(endOfMedia, clockStartMs + durationMs - positionMs);
        }
    }

    private void stopClock() {
        positionMs = getCurrentPosition();
        clockStartMs = -1;
        handler.removeCallbacks(endOfMedia);
    }

    private void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
