package com.jalneto.cbeebies.utils;

import android.content.Context;

import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the app's analytics events and screen views to Localytics. An event is tagged under its
 * action, with its category (and label, when given) as attributes.
 */
public class AnalyticsUtils {

    /**
     * Web pages loaded in the game views since the last app close report.
     */
    public static int pageLoadCount;

    /**
     * Episodes started in the player since the last app close report.
     */
    public static int playedEpisodeCount;

    /**
     * The episode whose progress is being followed, and the last quarter reported for it.
     */
    private static String progressEpisode;
    private static int progressReported;

    private static Map<String, String> attributes(String... keysAndValues) {
        Map<String, String> attributes = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                attributes.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return attributes;
    }

    public static void trackEvent(String category, String action) {
        trackEvent(category, action, null);
    }

    public static void trackEvent(String category, String action, String label) {
        Localytics.tagEvent(action, attributes("Category", category, "Label", label));
    }

    public static void trackScreen(Context context, String screen) {
        Localytics.tagScreen(screen);
    }

    /**
     * Names the customer after a login or sign up.
     */
    public static void identifyUser(String userToken, String email, boolean isSignUp) {
        Localytics.setCustomerId(userToken);
        Localytics.setCustomerEmail(email);
        Localytics.tagEvent(isSignUp ? "Signed up" : "Logged in");
    }

    public static void logSubscriptionPlanSelected(String plan) {
        Localytics.tagEvent("Subscription plan selected", attributes("Plan", plan));
    }

    public static void logSubscriptionCheckout(String plan, String productId) {
        Localytics.tagEvent("Subscription checkout", attributes("Plan", plan, "Product", productId));
    }

    public static void logSubscriptionPurchased(String productId) {
        Localytics.tagEvent("Subscription purchased", attributes("Product", productId));
    }

    public static void logSubscriptionConfirmed(String plan) {
        Localytics.tagEvent("Subscription confirmed", attributes("Plan", plan));
    }

    public static void logPurchasePrice(String price) {
        Localytics.tagEvent("Purchase", attributes("Price", price));
    }

    /**
     * Tags the option picked in the settings; options without a screen name (null) are not
     * tagged.
     */
    public static void trackSettingsOption(String option) {
        if (option != null) {
            Localytics.tagEvent("Settings option", attributes("Option", option));
        }
    }

    public static void trackLanguage(String language) {
        Localytics.tagEvent("Language", attributes("Language", language));
    }

    /**
     * Tags a timer that ran out and locked the app.
     */
    public static void trackTimer(int minutes, String activity) {
        Localytics.tagEvent("Timer finished", attributes("Minutes", String.valueOf(minutes), "Activity", activity));
    }

    public static void trackTimerActivated(int minutes, String activity, String source) {
        Localytics.tagEvent("Timer activated",
                attributes("Minutes", String.valueOf(minutes), "Activity", activity, "Source", source));
    }

    /**
     * Tags how long a game (or video) was played for.
     *
     * @param seconds Whole seconds played.
     * @param video   true for a video, false for a game.
     */
    public static void trackPlayDuration(String name, long seconds, boolean video) {
        Localytics.tagEvent("Play duration",
                attributes("Type", video ? "Video" : "Game", "Name", name, "Seconds", String.valueOf(seconds)));
    }

    /**
     * Follows the progress of an episode and tags each quarter (25, 50, 75, 100 percent) the first
     * time it is reached.
     *
     * @param percent  Played percentage, 0 to 100.
     * @param duration Episode length in seconds.
     * @param position Play position in seconds.
     */
    public static void trackProgress(String show, String episode, int percent, long duration, long position) {
        String key = show + " / " + episode;
        if (!key.equals(progressEpisode)) {
            progressEpisode = key;
            progressReported = 0;
        }
        int quarter = Math.min(percent, 100) / 25 * 25;
        if (quarter > progressReported) {
            progressReported = quarter;
            Localytics.tagEvent("Video progress", attributes("Show", show, "Episode", episode,
                    "Progress", quarter + "%", "Duration", String.valueOf(duration),
                    "Position", String.valueOf(position)));
        }
    }

    /**
     * Stops following the progress of the current episode.
     */
    public static void stopListening() {
        progressEpisode = null;
        progressReported = 0;
    }

    /**
     * Tags the app close with the episodes played and game pages loaded, then starts the counts
     * again.
     */
    public static void trackAppClosed() {
        Localytics.tagEvent("App closed", attributes("Episodes played", String.valueOf(playedEpisodeCount),
                "Pages loaded", String.valueOf(pageLoadCount)));
        playedEpisodeCount = 0;
        pageLoadCount = 0;
    }
}
