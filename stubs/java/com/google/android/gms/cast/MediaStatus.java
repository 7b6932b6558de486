// Stand-in for the Google Cast SDK: what the cast device holds and does, as its remote media client
// last set it.
package com.google.android.gms.cast;

import java.util.Arrays;
import java.util.List;

public final class MediaStatus {

    public static final int REPEAT_MODE_REPEAT_OFF = 0;

    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;

    private final List<MediaQueueItem> queueItems;
    private final int currentIndex;
    private final int repeatMode;
    private int playerState = PLAYER_STATE_PLAYING;

    /** Not in the library: made by the stand-in RemoteMediaClient on queueLoad. */
    public MediaStatus(MediaQueueItem[] items, int startIndex, int repeatMode) {
        queueItems = Arrays.asList(items.clone());
        currentIndex = startIndex;
        this.repeatMode = repeatMode;
    }

    public List<MediaQueueItem> getQueueItems() {
        return queueItems;
    }

    /** The item being played. */
    public MediaInfo getMediaInfo() {
        return queueItems.get(currentIndex).getMedia();
    }

    public int getQueueRepeatMode() {
        return repeatMode;
    }

    public int getPlayerState() {
        return playerState;
    }

    /** Not in the library: the stand-in RemoteMediaClient's way to set the state. */
    public void setPlayerState(int playerState) {
        this.playerState = playerState;
    }
}
