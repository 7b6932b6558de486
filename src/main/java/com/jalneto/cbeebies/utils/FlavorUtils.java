package com.jalneto.cbeebies.utils;

/**
 * Answers the build flavor questions. This is the release build of the primary flavor, with the
 * splash video on.
 */
public class FlavorUtils {

    private static final boolean DEBUG_FLAVOR = false;
    private static final boolean SECONDARY_FLAVOR = false;
    private static final boolean SPLASH_VIDEO_DISABLED = false;

    public static boolean isDebugFlavor() {
        return DEBUG_FLAVOR;
    }

    public static boolean isSecondaryFlavor() {
        return SECONDARY_FLAVOR;
    }

    public static boolean isSplashVideoDisabled() {
        return SPLASH_VIDEO_DISABLED;
    }
}
