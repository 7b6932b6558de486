// Stand-in for the ExoPlayer 1.x library: reads an HLS media playlist; its length is the sum of
// the #EXTINF:<seconds>, entries.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Needs an #EXTM3U first line, then sums each #EXTINF value before its comma (9.5 plus 10 gives
 * 19500000 us), whereas ExoPlayer's parser also builds segments and variants.
 */
public final class HlsPlaylistParser implements UriLoadable.Parser<HlsMediaPlaylist> {

    private static final String TAG_INF = "#EXTINF:";

    @Override
    public HlsMediaPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String line = reader.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + connectionUrl);
        }
        double seconds = 0;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith(TAG_INF)) {
                int comma = line.indexOf(',');
                String value = line.substring(TAG_INF.length(), comma < 0 ? line.length() : comma);
                try {
                    seconds += Double.parseDouble(value.trim());
                } catch (NumberFormatException e) {
                    throw new IOException("Bad segment duration: " + line, e);
                }
            }
        }
        return new HlsMediaPlaylist(connectionUrl, Math.round(seconds * 1000000));
    }
}
