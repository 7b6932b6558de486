package com.jalneto.cbeebies.player;

import android.content.Context;
import android.os.Looper;

import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.hls.HlsMediaPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

/**
 * Builds the renderers of an HLS stream for a {@link CBeebiesPlayer}: fetches the playlist in the
 * background and, back on the main thread, hands the player its renderer or the error.
 */
public class HlsRendererBuilder implements ManifestFetcher.ManifestCallback<HlsMediaPlaylist> {

    private final String userAgent;
    private final String url;

    private CBeebiesPlayer player;
    private boolean canceled;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.userAgent = userAgent;
        this.url = url;
    }

    void buildRenderers(CBeebiesPlayer player) {
        this.player = player;
        new ManifestFetcher<>(url, userAgent, new HlsPlaylistParser()).singleLoad(Looper.getMainLooper(), this);
    }

    /** A released player gets nothing from a fetch still running. */
    void cancel() {
        canceled = true;
    }

    @Override
    public void onSingleManifest(HlsMediaPlaylist playlist) {
        if (!canceled) {
            player.onRenderers(new MediaCodecVideoTrackRenderer(playlist));
        }
    }

    @Override
    public void onSingleManifestError(IOException e) {
        if (!canceled) {
            player.onRenderersError(e);
        }
    }
}
