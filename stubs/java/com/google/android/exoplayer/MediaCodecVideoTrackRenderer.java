// Stand-in for the ExoPlayer 1.x library: the video renderer. This device decodes nothing; it
// plays an HLS media playlist for the length its segments add up to.
package com.google.android.exoplayer;

import com.google.android.exoplayer.hls.HlsMediaPlaylist;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {

    private final HlsMediaPlaylist playlist;

    public MediaCodecVideoTrackRenderer(HlsMediaPlaylist playlist) {
        this.playlist = playlist;
    }

    @Override
    protected long getDurationUs() {
        return playlist.durationUs;
    }
}
