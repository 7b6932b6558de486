/*
 * Robolectric tests that drive HomeActivity through the account and subscription flows against the
 * local media server AppDriver starts: the sign-up, login and forgot-password dialogs, the
 * paywall, the parental control, purchases through TestBilling, and restores. Each test launches
 * Home, presses views, and waits with AppDriver.idleUntil for network answers posted to the main
 * looper. It then checks toasts, dialogs and the stored preferences. Setup and teardown reset the
 * billing connection, the owned purchase and the OneSignal email, so no test sees another test's
 * state.
 */
package com.jalneto.cbeebies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.billingclient.api.TestBilling;
import com.jalneto.cbeebies.preferences.SubscriptionPreferencesManager;
import com.jalneto.cbeebies.preferences.UserPreferencesManager;
import com.jalneto.cbeebies.rest.RestService;
import com.jalneto.cbeebies.rest.MediaCallback;
import com.jalneto.cbeebies.rest.response.ListShowsResponse;
import com.jalneto.cbeebies.subscription.googleplay.GooglePlaySubscriptionManager;
import com.jalneto.cbeebies.ui.activity.HomeActivity;
import com.jalneto.cbeebies.ui.dialog.ParentalControlDialogFragment;
import com.onesignal.OneSignal;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Response;

/** Sign up, log in, forgot password, paywall, purchase and restore. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Developer payload given to the purchases the store owns in these tests; the last test shows
     * that a purchase with any other payload does not license the app.
     */
    private static final String PAYLOAD = "QaREHrltT4cr1CShoLoWCLS8as1JivSlbFpMXv6WC2HBYUmxoitXm2SMULLUUjBK";
    /** The purchase token that the tests' server data lists as active. */
    private static final String ACTIVE_PURCHASE = "GPA.restored-purchase";
    /**
     * One day in milliseconds (86,400,000), used to backdate the time when sign-up became due.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Set by launchHome and read by the dialog helpers, so those helpers need a launch first; the
     * third test builds a second Home without replacing this one.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        // Started before anything in the app sends a request, so RestService already points at the
        // local server.
        AppDriver.server();
        // The subscription manager is a singleton, so disconnecting keeps a test from reusing the
        // previous test's billing connection.
        GooglePlaySubscriptionManager.getInstance().disconnect();
        // Clears the email and hash that the tests later read back from OneSignal.email and
        // emailAuthHash.
        OneSignal.setEmail(null, null);
    }

    @After
    public void tearDown() {
        // Leaves the store owning no purchase, so the next test's launch restore finds nothing
        // unless that test sets one.
        TestBilling.ownPurchase(null, null, null);
        GooglePlaySubscriptionManager.getInstance().disconnect();
    }

    /**
     * Runs the tasks now queued on the main looper; it does not wait for network answers, which
     * idleUntil does.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HomeActivity launchHome() {
        // setup() takes the activity through create, start and resume; the idle then runs what
        // those posted, such as the daily sign-up prompt.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    private View dialogView(String tag) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
        // Null once the dialog is dismissed, which the tests use to see a dialog close.
        return fragment == null ? null : fragment.getView();
    }

    private static void tapLink(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        // Calls the first clickable span of the text, as a tap on the link does.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        idle();
    }

    /** Types the credentials, taps the button and returns the title the dialog then shows. */
    private String submit(View auth, String email, String password) {
        ((TextView) auth.findViewById(R.id.authentication_email)).setText(email);
        ((TextView) auth.findViewById(R.id.authentication_password)).setText(password);
        // Cleared before the tap so that the toast read afterwards is the one this submission
        // raised.
        ShadowToast.reset();
        auth.findViewById(R.id.authentication_button).performClick();
        idle();
        // The dialog shows validation errors in its title, so callers compare this text with error
        // strings.
        return ((TextView) auth.findViewById(R.id.authentication_title)).getText().toString();
    }

    private String awaitToast() {
        // The answer arrives from the request thread and is posted to the main looper, so this
        // idles and sleeps in rounds; callers reset the toast first so that a stale toast does not
        // end the wait.
        AppDriver.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private AlertDialog awaitNewDialog(int shownBefore) {
        // The caller counts the shown dialogs before acting, so only a dialog shown after that
        // count ends the wait, and getLatestDialog then returns it.
        AppDriver.idleUntil(() -> ShadowDialog.getShownDialogs().size() > shownBefore);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Long-presses the picture that the parental control names, after one wrong press. */
    private void passParentalControl() {
        // Of Home's fragments, the last parental control found is the one used.
        ParentalControlDialogFragment control = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ParentalControlDialogFragment) {
                control = (ParentalControlDialogFragment) f;
            }
        }
        View view = control.getView();
        TextView title = view.findViewById(R.id.parental_control_title);
        int titleColour = title.getCurrentTextColor();
        boolean missed = false;
        // Pass 0 presses a picture the description does not name (named == missed == false) and
        // expects the dialog to stay with its title recoloured; pass 1 presses the named picture
        // and expects the dialog to close.
        for (int pass = 0; pass < 2; pass++) {
            // Read on each pass, so the second pass matches whatever the dialog shows after the
            // wrong press.
            String description = ((TextView) view.findViewById(R.id.parental_control_description)).getText().toString();
            for (int id : new int[]{R.id.parental_control_option_one, R.id.parental_control_option_two,
                    R.id.parental_control_option_three}) {
                ImageButton option = view.findViewById(id);
                // The picture's name is its drawable's resource entry name without the
                // img_parental_ prefix; an entry img_parental_x gives x, which counts as named
                // when the description ends with " x.".
                String name = home.getResources().getResourceEntryName(
                        shadowOf(option.getDrawable()).getCreatedFromResId()).replace("img_parental_", "");
                boolean named = description.endsWith(" " + name + ".");
                if (named == missed) {
                    option.performLongClick();
                    idle();
                    break;
                }
            }
            if (!missed) {
                assertTrue(control.isAdded());
                assertNotEquals(titleColour, title.getCurrentTextColor());
                missed = true;
            }
        }
        // The correct press after the wrong one closes the control.
        assertFalse(control.isAdded());
    }

    @Test
    public void dailyPromptSignsUpAfterTheFieldChecksAndAWrongPasswordOfAnExistingEmail() {
        Context context = RuntimeEnvironment.getApplication();
        // A sign-up that is still needed and became due two days ago makes Home open the sign-up
        // dialog at launch.
        UserPreferencesManager.setSignUpNeeded(context, true);
        UserPreferencesManager.setSignUpNeededTime(context, System.currentTimeMillis() - 2 * DAY);
        launchHome();
        View auth = dialogView("authentication");
        assertEquals(home.getString(R.string.sign_up_title),
                ((TextView) auth.findViewById(R.id.authentication_title)).getText().toString());

        // Order: empty email before the rest, then its form, then the password.
        assertEquals(home.getString(R.string.authentication_empty_email), submit(auth, "", ""));
        // A domain without a dot is rejected as malformed; a well-formed address with an empty
        // password then reports the empty password, both in the title and as a toast.
        assertEquals(home.getString(R.string.authentication_invalid_email), submit(auth, "parent@example", ""));
        assertEquals(home.getString(R.string.authentication_empty_password), submit(auth, "parent@example.com", ""));
        assertEquals(home.getString(R.string.authentication_empty_password), ShadowToast.getTextOfLatestToast());

        // An existing email answers 409; sign-up logs in with it instead, here with a wrong password.
        submit(auth, "parent@example.com", "wrong");
        // The known parent address already exists, so the server answers 409 and the dialog logs
        // in with the wrong password instead; that fails and leaves the user logged out.
        assertEquals(home.getString(R.string.authentication_failed), awaitToast());
        assertFalse(UserPreferencesManager.isLoggedIn(home));

        // A nanosecond-stamped address is new to the server, so this sign-up creates the account
        // instead of taking the 409 path.
        String email = "kid" + System.nanoTime() + "@example.com";
        submit(auth, email, "pass1234");
        // The dialog closes only after the server has answered with success.
        AppDriver.idleUntil(() -> dialogView("authentication") == null);
        assertTrue(UserPreferencesManager.isLoggedIn(home));
        assertFalse(UserPreferencesManager.isSignUpNeeded(home));
        // A completed sign-up clears both the need and its time, so the daily prompt does not come
        // back.
        assertTrue(UserPreferencesManager.isSignUpNeededTimeUnset(home));
        assertEquals(email, OneSignal.email);
        // The hash handed to OneSignal is the user token stored from the server's answer.
        assertEquals(UserPreferencesManager.getUserToken(home), OneSignal.emailAuthHash);
    }

    @Test
    public void paywallLoginShowsTheFailureThenLogsInAndForgotPasswordAsksTheServer() {
        launchHome();
        home.onLockedMediaClick();
        idle();
        View paywall = dialogView("paywall");
        assertEquals("4.99", ((TextView) paywall.findViewById(R.id.paywall_subscribe)).getText().toString());
        tapLink(paywall.findViewById(R.id.paywall_subscriber));
        // The subscriber link replaces the paywall with the login dialog.
        assertNull(dialogView("paywall"));
        View login = dialogView("authentication");
        assertEquals(home.getString(R.string.login_title),
                ((TextView) login.findViewById(R.id.authentication_title)).getText().toString());

        // Forgot password: checks the email, then 404 for an unknown one, 200 closes the dialog.
        tapLink(login.findViewById(R.id.login_forgot_password));
        // The forgot-password form is a child fragment of the authentication dialog, tagged
        // forgot.
        Fragment forgot = home.getSupportFragmentManager().findFragmentByTag("authentication")
                .getChildFragmentManager().findFragmentByTag("forgot");
        TextView forgotEmail = forgot.getView().findViewById(R.id.forgot_password_email);
        View send = forgot.getView().findViewById(R.id.forgot_password_button);
        forgotEmail.setText("nobody@");
        ShadowToast.reset();
        send.performClick();
        // A malformed address is refused before any request is sent, so the toast is there right
        // after the click, with no wait.
        assertEquals(home.getString(R.string.authentication_invalid_email), ShadowToast.getTextOfLatestToast());
        idle();
        forgotEmail.setText("nobody@example.com");
        ShadowToast.reset();
        send.performClick();
        // The server answers 404 for an address it does not know.
        assertEquals(home.getString(R.string.forgot_password_user_not_found), awaitToast());
        forgotEmail.setText("parent@example.com");
        ShadowToast.reset();
        send.performClick();
        assertEquals(home.getString(R.string.forgot_password_email_sent), awaitToast());
        idle();
        // A 200 answer shows the sent toast and removes the forgot-password form.
        assertFalse(forgot.isAdded());

        // Closed while the request is on its way: the answer finds the dialog gone.
        tapLink(login.findViewById(R.id.login_forgot_password));
        Fragment closed = home.getSupportFragmentManager().findFragmentByTag("authentication")
                .getChildFragmentManager().findFragmentByTag("forgot");
        ((TextView) closed.getView().findViewById(R.id.forgot_password_email)).setText("parent@example.com");
        ShadowToast.reset();
        // The send and the close both happen while the test holds the lock on the server object;
        // the answer is awaited only after the block ends.
        synchronized (AppDriver.server()) {
            closed.getView().findViewById(R.id.forgot_password_button).performClick();
            idle();
            closed.getView().findViewById(R.id.forgot_password_close).performClick();
            idle();
        }
        long answered = System.currentTimeMillis() + 1000;
        // Idles for a full second so the late answer gets delivered; because the form has closed,
        // that answer must raise no toast.
        AppDriver.idleUntil(() -> System.currentTimeMillis() > answered);
        assertFalse(closed.isAdded());
        assertNull(ShadowToast.getTextOfLatestToast());

        submit(login, "parent@example.com", "secret124");
        // A password one character off fails the login and keeps the dialog open for the next try.
        assertEquals(home.getString(R.string.authentication_failed), awaitToast());
        submit(login, "parent@example.com", "secret123");
        AppDriver.idleUntil(() -> dialogView("authentication") == null);
        assertTrue(UserPreferencesManager.isLoggedIn(home));
        assertEquals("parent@example.com", OneSignal.email);
    }

    @Test
    public void unpaidSignUpFailsWithRetryThenAPaidRetrySubscribesAndRestoreSendsTheRecord() {
        launchHome();
        // Restore finds nothing, the purchase starts and the unpaid store declines it.
        AlertDialog failed = signUpFromThePaywallUntilThePurchaseFails();
        // The purchase-failed dialog offers a retry on its positive button; the store owns nothing
        // yet, so no license is stored.
        assertEquals(home.getString(R.string.purchase_positive_button_failed),
                failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(SubscriptionPreferencesManager.isPayLicensed(home));

        // The parent pays in the store, then taps "Try again".
        TestBilling.ownPurchase("cbeebies2_monthly", PAYLOAD, ACTIVE_PURCHASE);
        // The retry runs the purchase again; the store now owns the monthly product, so the app is
        // licensed and, with no user logged in, asks for a sign-up.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> dialogView("authentication") != null);
        assertTrue(SubscriptionPreferencesManager.isPayLicensed(home));
        assertTrue(UserPreferencesManager.isSignUpNeeded(home));

        // The forced sign-up with an existing (unsubscribed) account answers 409 and logs in instead.
        submit(dialogView("authentication"), "free@example.com", "secret456");
        AppDriver.idleUntil(() -> dialogView("authentication") == null);
        assertTrue(UserPreferencesManager.isLoggedIn(home));
        assertFalse(UserPreferencesManager.isSignUpNeeded(home));
        // The server holds no receipt for this account yet, so it reports status 0.
        assertEquals(0, receiptStatus());

        // Restore (on the next launch) stores the record and sends it to the server, whose store
        // check counts it only while its token is active: a lapsed one, then one the data lists.
        for (String token : new String[] {"GPA.lapsed-purchase", ACTIVE_PURCHASE}) {
            // The store now owns a purchase with this token, which the next launch's restore
            // reads.
            TestBilling.ownPurchase("cbeebies2_monthly", PAYLOAD, token);
            // The wait below ends when the new Home has set the sign-up time, so the need is
            // turned off and on again before that launch.
            UserPreferencesManager.setSignUpNeeded(home, false);
            UserPreferencesManager.setSignUpNeeded(home, true);
            HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
            AppDriver.idleUntil(() -> !UserPreferencesManager.isSignUpNeededTimeUnset(next));
            assertEquals("cbeebies2_monthly", SubscriptionPreferencesManager.getSubscriptionId(next));
            assertEquals(token, SubscriptionPreferencesManager.getAndroidToken(next));
            // Only the token that the server's data lists as active counts: the lapsed token gives
            // 0 and the active one gives 1.
            assertEquals(token.equals(ACTIVE_PURCHASE) ? 1 : 0, receiptStatus());
        }
    }

    /** Paywall "Sign up", through the parental control, to the purchase's failed dialog. */
    private AlertDialog signUpFromThePaywallUntilThePurchaseFails() {
        home.onLockedMediaClick();
        idle();
        // Counted before the tap, so awaitNewDialog waits for the failure dialog rather than
        // returning an older one.
        int shown = ShadowDialog.getShownDialogs().size();
        dialogView("paywall").findViewById(R.id.paywall_subscribe).performClick();
        idle();
        // Subscribing from the paywall first asks for the parental control.
        passParentalControl();
        return awaitNewDialog(shown);
    }

    /** The receipt status the server gives the stored session. */
    private int receiptStatus() {
        // -1 means no answer yet, and any status of 0 or more ends the wait; the AtomicInteger
        // lets the anonymous callback set a value that the wait's lambda reads.
        AtomicInteger receipt = new AtomicInteger(-1);
        RestService.getInstance().fetchShows(home, UserPreferencesManager.getMediaRequest(home),
                new MediaCallback<ListShowsResponse>(null) {
                    @Override
                    public void onResponse(Call<ListShowsResponse> call, Response<ListShowsResponse> response) {
                        // Only a response is handled; if none comes, the wait below fails after
                        // its 500 rounds.
                        receipt.set(response.body().receiptStatus);
                    }
                });
        AppDriver.idleUntil(() -> receipt.get() >= 0);
        return receipt.get();
    }

    @Test
    public void purchaseAndRestoreMatchOnlyTheAppsDeveloperPayloadAndSku() {
        // The store owns the product before launch, but with a foreign payload, so the restore at
        // launch finds no match.
        TestBilling.ownPurchase("cbeebies2_monthly", "another payload", ACTIVE_PURCHASE);
        launchHome();
        assertFalse(SubscriptionPreferencesManager.isPayLicensed(home));
        // The purchase flow declines the same foreign-payload purchase.
        AlertDialog failed = signUpFromThePaywallUntilThePurchaseFails();
        assertFalse(SubscriptionPreferencesManager.isPayLicensed(home));

        // The right payload on another product of the app: not what this purchase bought.
        TestBilling.ownPurchase("cbeebies2_anual", PAYLOAD, ACTIVE_PURCHASE);
        // Counted before the retry, so the wait is for the new failure dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitNewDialog(shown);
        assertFalse(SubscriptionPreferencesManager.isPayLicensed(home));

        // Restore takes any of the app's products with the payload, but nothing else.
        GooglePlaySubscriptionManager.getInstance().restoreSubscriptions(home, null);
        // The restore accepts the annual product because it carries the app's payload, and it
        // stores that product's ID.
        AppDriver.idleUntil(() -> SubscriptionPreferencesManager.isPayLicensed(home));
        assertEquals("cbeebies2_anual", SubscriptionPreferencesManager.getSubscriptionId(home));
        // With the right payload but a product that is not the app's, the next restore removes the
        // license.
        TestBilling.ownPurchase("other_app_monthly", PAYLOAD, ACTIVE_PURCHASE);
        GooglePlaySubscriptionManager.getInstance().restoreSubscriptions(home, null);
        AppDriver.idleUntil(() -> !SubscriptionPreferencesManager.isPayLicensed(home));
    }
}
