package com.jalneto.cbeebies;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import mediaserver.MediaServer;

import org.robolectric.Robolectric;

/**
 * Does the host's part for the tests: the media server stand-in on loopback (started with the
 * shipped data and the tests' own, a subscriber, an active purchase, a valid promo code and a
 * region 3 address, unless media.base.url already points at one from outside), the main looper
 * that Retrofit answers arrive on, and the activities that the app starts.
 */
public final class AppDriver {

    private static MediaServer server;

    private AppDriver() {
    }

    /**
     * Starts the media server stand-in and points RestService at it; null when one runs outside.
     * Each Robolectric sandbox loads its own copy of this class and of RestService, so each sandbox
     * starts its own server, before the app first calls it.
     */
    public static synchronized MediaServer server() {
        String url = System.getProperty("media.base.url");
        if (server == null && (url == null || url.equals(System.getProperty("media.test.url")))) {
            server = MediaServer.start(0, Paths.get("stubs/mediaserver/data.json"),
                    Paths.get("src/test/resources/mediaserver/test-data.json"));
            url = "http://127.0.0.1:" + server.port() + "/v2/";
            System.setProperty("media.base.url", url);
            System.setProperty("media.test.url", url);
        }
        return server;
    }

    /** Runs the main looper until the condition holds, waiting for the network in between. */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("the condition did not come true in time");
    }

    /** Builds the activity that the given one started last, as the device would; null if none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
