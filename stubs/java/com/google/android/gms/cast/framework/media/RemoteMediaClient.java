// Stand-in for the Google Cast framework: controls playback on the cast device and keeps the
// status of what it was last sent, for getMediaStatus().
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;

public class RemoteMediaClient {

    private MediaStatus mediaStatus;

    /** Loads the queue on the device and plays it from startIndex (the items autoplay). */
    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
        mediaStatus = new MediaStatus(items, startIndex, repeatMode);
    }

    public void pause() {
        if (mediaStatus != null) {
            mediaStatus.setPlayerState(MediaStatus.PLAYER_STATE_PAUSED);
        }
    }

    /** @return the device's status, or null before a queue was loaded */
    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }
}
