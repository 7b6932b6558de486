package com.jalneto.cbeebies.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.jalneto.cbeebies.R;

/**
 * The background music: one looping player for the whole app.
 */
public class MusicUtils {

    private static MediaPlayer player;

    /**
     * Starts the music from the beginning, unless it is already loaded.
     */
    public static void start(Context context) {
        if (player == null) {
            // create returns null when the sound cannot be prepared; there is then no music.
            player = MediaPlayer.create(context.getApplicationContext(), R.raw.music);
            if (player == null) {
                return;
            }
            player.setLooping(true);
        }
        if (!player.isPlaying()) {
            player.start();
        }
    }

    public static void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Continues the music where pause left it.
     */
    public static void resume() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    /**
     * Stops the music and releases the player.
     */
    public static void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
