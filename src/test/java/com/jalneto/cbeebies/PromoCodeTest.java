/*
 * Drives promo-code flows through real activities under Robolectric and checks what
 * SubscriptionPreferencesManager holds and which alert dialogs appear. A deep link's promo_code
 * parameter travels from SplashActivity through SponsorsActivity into HomeActivity, which stores
 * the code and a pin and unlocks paid content. A later HomeActivity launch sends the stored pair
 * again, and a refused pin wipes it. Several checks count ShadowDialog.getShownDialogs() before an
 * action and then read the dialog at that index, so they rely on that list growing in the order
 * dialogs are shown.
 */
package com.jalneto.cbeebies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.jalneto.cbeebies.preferences.SubscriptionPreferencesManager;
import com.jalneto.cbeebies.rest.model.Game;
import com.jalneto.cbeebies.subscription.googleplay.GooglePlaySubscriptionManager;
import com.jalneto.cbeebies.ui.activity.HomeActivity;
import com.jalneto.cbeebies.ui.activity.SplashActivity;
import com.jalneto.cbeebies.ui.activity.SponsorsActivity;
import com.localytics.android.ReferralReceiver;

import io.branch.referral.InstallListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Promo codes from a deep link and on each launch; the referral broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeTest {

    @Before
    public void setUp() {
        AppDriver.server();
        // The Google Play manager is a getInstance() singleton, so it is disconnected at the start
        // of every test rather than left as an earlier test had it.
        GooglePlaySubscriptionManager.getInstance().disconnect();
    }

    private static void idle() {
        // Runs only the main-looper tasks already due, without moving the clock, so posted dialog
        // and activity-start work has happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    /**
     * Keeps the last AlertDialog among all shown dialogs, skipping other dialog types; returns
     * null when none was shown, and title() then throws.
     */
    private static AlertDialog lastAlert() {
        AlertDialog last = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                last = (AlertDialog) dialog;
            }
        }
        return last;
    }

    private static HomeActivity withCode(Activity from, String code) {
        // The returned HomeActivity is whatever AppDriver.follow builds from the activity `from`
        // started.
        HomeActivity.startWithPromoCode(from, code);
        return AppDriver.follow(from);
    }

    @Test
    public void deepLinkCodeUnlocksAndTheStoredPinIsCheckedAgainOnTheNextLaunch() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/open?promo_code=PROMO2099"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        VideoView video = splash.findViewById(R.id.splash_video_view);
        // Calling the video's completion listener directly is what moves the splash on to the
        // sponsors screen.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        SponsorsActivity sponsors = AppDriver.follow(splash);
        // Sponsors starts Home only after some looper work, so the test waits for the started
        // intent before following it.
        AppDriver.idleUntil(() -> shadowOf(sponsors).peekNextStartedActivity() != null);
        HomeActivity home = AppDriver.follow(sponsors);

        // The pin never appears in the link, so waiting for it waits for the server round trip;
        // the stored token then equals the link's code.
        AppDriver.idleUntil(() -> SubscriptionPreferencesManager.hasPromoCodePin(home));
        assertEquals("PROMO2099", SubscriptionPreferencesManager.getPromoCodeToken(home));
        assertEquals("4321", SubscriptionPreferencesManager.getPromoCodePin(home));
        assertTrue(SubscriptionPreferencesManager.isPayLicensed(home));
        // A "Pago" game becoming accessible shows that the stored licence reaches content checks,
        // not just the preferences.
        assertTrue(new Gson().fromJson("{\"billing\":\"Pago\"}", Game.class).canAccess(home));
        idle();
        assertEquals(home.getString(R.string.purchase_title_successful), title(lastAlert()));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("authentication").isAdded());

        // The next launch sends the stored code and pin again; the server now rejects the pin.
        SubscriptionPreferencesManager.setPromoCodePin(home, "0000");
        // Counting before the new launch makes index `shown` the first dialog that launch shows,
        // the promo-page offer.
        int shown = ShadowDialog.getShownDialogs().size();
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The pin "0000" set above is what the resend carries; the wait ends once Home clears the
        // pin, and the token and licence must be gone with it.
        AppDriver.idleUntil(() -> !SubscriptionPreferencesManager.hasPromoCodePin(next));
        assertNull(SubscriptionPreferencesManager.getPromoCodeToken(next));
        assertFalse(SubscriptionPreferencesManager.isPayLicensed(next));
        AlertDialog promoPage = (AlertDialog) ShadowDialog.getShownDialogs().get(shown);
        promoPage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent browser = shadowOf(next).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.kidsapp.example/promocode", browser.getDataString());
    }

    @Test
    public void expiredOrUnknownCodesClearTheStoredOneAndAFailedCallKeepsIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String failed = home.getString(R.string.purchase_title_failed);
        // Each pass first restores a valid stored code and pin, so every code must wipe that pair
        // and show the failed title.
        for (String code : new String[]{"PROMO2020", "PROMO1999"}) {
            SubscriptionPreferencesManager.setPromoCodeToken(home, "PROMO2099");
            SubscriptionPreferencesManager.setPromoCodePin(home, "4321");
            int shown = ShadowDialog.getShownDialogs().size();
            HomeActivity linked = withCode(home, code);
            AppDriver.idleUntil(() -> !SubscriptionPreferencesManager.hasPromoCodePin(linked));
            assertNull(SubscriptionPreferencesManager.getPromoCodeToken(linked));
            assertEquals(failed, title((AlertDialog) ShadowDialog.getShownDialogs().get(shown)));
        }

        // A failed call marks the subscription unpaid, keeps code and pin, and starts no purchase.
        SubscriptionPreferencesManager.setPromoCodeToken(home, "PROMO2099");
        SubscriptionPreferencesManager.setPromoCodePin(home, "4321");
        SubscriptionPreferencesManager.setPayLicense(home, true);
        int shown = ShadowDialog.getShownDialogs().size();
        // Status 4 with no server data goes straight to the handler; the licence set just above
        // must turn off while the pin stays.
        home.onPromoCodeResult(4, null, null);
        idle();
        assertFalse(SubscriptionPreferencesManager.isPayLicensed(home));
        assertEquals("4321", SubscriptionPreferencesManager.getPromoCodePin(home));
        // Exactly one new dialog, so the failed call shows its alert once and opens nothing else.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(failed, title(lastAlert()));
    }

    @Test
    public void referralBroadcastReachesBranchAndLocalytics() {
        // Both receivers keep the last referrer in a static field; clearing them means a value
        // left by another test cannot pass the asserts.
        InstallListener.lastReferrer = null;
        ReferralReceiver.lastReferrer = null;
        // Limited to the app's own package, the broadcast carries the "referrer" extra that both
        // listeners must record unchanged.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", "utm_source=school"));
        idle();
        assertEquals("utm_source=school", InstallListener.lastReferrer);
        assertEquals("utm_source=school", ReferralReceiver.lastReferrer);
    }
}
