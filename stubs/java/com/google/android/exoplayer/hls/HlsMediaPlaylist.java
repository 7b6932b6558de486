// Stand-in for the ExoPlayer 1.x library: an HLS media playlist, as far as its length.
package com.google.android.exoplayer.hls;

public final class HlsMediaPlaylist {

    public final String baseUri;
    /** The sum of the segments' #EXTINF durations, in microseconds. */
    public final long durationUs;

    public HlsMediaPlaylist(String baseUri, long durationUs) {
        this.baseUri = baseUri;
        this.durationUs = durationUs;
    }
}
