/*
 * Robolectric tests of the launch path: the splash video ends, the sponsors screen checks the
 * region through the server, and then either Home opens or a dialog stops the launch.
 * splashToSponsors builds the splash, checks that the startup libraries were initialised, fires
 * the video's completion listener by hand and follows the activity it starts. The out-of-region
 * test changes the server's client address, and tearDown clears it after every test.
 */
package com.jalneto.cbeebies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.VideoView;

import com.jalneto.cbeebies.preferences.UserPreferencesManager;
import com.jalneto.cbeebies.ui.activity.HomeActivity;
import com.jalneto.cbeebies.ui.activity.SplashActivity;
import com.jalneto.cbeebies.ui.activity.SponsorsActivity;
import com.jalneto.cbeebies.ui.fragment.HomeFragment;
import com.jalneto.cbeebies.ui.view.BaseMenuView;
import com.localytics.android.Localytics;

import io.fabric.sdk.android.Fabric;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Splash, sponsors' region check, then Home; out of region ends on the dialog. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        AppDriver.server();
    }

    @After
    public void tearDown() {
        // Cleared after every test so a changed client address does not affect the next one.
        AppDriver.server().setClientAddress(null);
    }

    private SponsorsActivity splashToSponsors() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VideoView video = splash.findViewById(R.id.splash_video_view);
        assertTrue(Fabric.isInitialized());
        assertEquals("GCM_SENDER_ID", Localytics.pushSenderId);
        assertEquals("Splash", Localytics.taggedScreens.get(Localytics.taggedScreens.size() - 1));
        // Robolectric does not play the video, so the completion listener is called directly; the
        // null argument is the video player it would normally receive.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(splash.isFinishing());
        // follow returns the activity the splash started, here SponsorsActivity.
        return AppDriver.follow(splash);
    }

    @Test
    public void launchReachesHomeWithItsFourMenuButtons() {
        SponsorsActivity sponsors = splashToSponsors();
        // The sponsors screen starts Home only after its region answer arrives, so the test idles
        // until an activity is started.
        AppDriver.idleUntil(() -> shadowOf(sponsors).peekNextStartedActivity() != null);
        assertTrue(sponsors.isFinishing());
        // The region from the server's answer is stored before Home starts.
        assertEquals(1, UserPreferencesManager.getRegion(sponsors));

        HomeActivity home = AppDriver.follow(sponsors);
        // 5 s covers Home's menu scale-in, so every button is visible and enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        BaseMenuView menu = fragment.mMenuView;
        for (View button : new View[]{menu.mShows, menu.mGames, menu.mLiveStream, menu.mSettings}) {
            assertEquals(View.VISIBLE, button.getVisibility());
            assertTrue(button.isEnabled());
        }
    }

    @Test
    public void outOfRegionShowsTheNotLocatedDialogWhoseOkCloses() {
        // With this client address the region check fails, and a dialog is shown instead of Home.
        AppDriver.server().setClientAddress("127.0.9.1");
        SponsorsActivity sponsors = splashToSponsors();
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertFalse(sponsors.isFinishing());
        // Until OK is pressed the sponsors screen stays open; after it, the screen finishes and
        // starts no activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sponsors.isFinishing());
        assertEquals(null, shadowOf(sponsors).getNextStartedActivity());
    }
}
