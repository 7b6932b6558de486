// Stand-in for the ExoPlayer 1.x library: the base of the renderers handed to ExoPlayer.prepare.
package com.google.android.exoplayer;

public abstract class TrackRenderer {

    /** @return the length of the media this renderer plays, in microseconds */
    protected abstract long getDurationUs();
}
