// Stand-in for the ExoPlayer 1.x library: fetches a manifest (here, an HLS playlist) over HTTP on
// a thread of its own and hands the result or the error to a callback on the given looper.
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each singleLoad call starts a thread that makes a blocking HTTP request, fails on any status but
 * 200, parses the body against the final URL, and posts the result or IOException to the looper.
 */
public class ManifestFetcher<T> {

    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }

    private final String manifestUri;
    private final String userAgent;
    private final UriLoadable.Parser<T> parser;

    public ManifestFetcher(String manifestUri, String userAgent, UriLoadable.Parser<T> parser) {
        this.manifestUri = manifestUri;
        this.userAgent = userAgent;
        this.parser = parser;
    }

    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        final Handler handler = new Handler(callbackLooper);
        new Thread(() -> {
            try {
                final T manifest = load();
                handler.post(() -> callback.onSingleManifest(manifest));
            } catch (final IOException e) {
                handler.post(() -> callback.onSingleManifestError(e));
            }
        }, "manifestLoader").start();
    }

    private T load() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(manifestUri).openConnection();
        try {
            connection.setRequestProperty("User-Agent", userAgent);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + manifestUri);
            }
            try (InputStream in = connection.getInputStream()) {
                return parser.parse(connection.getURL().toString(), in);
            }
        } finally {
            connection.disconnect();
        }
    }
}
