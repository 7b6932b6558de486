package com.jalneto.cbeebies.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.facebook.appevents.AppEventsLogger;
import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.preferences.SubscriptionPreferencesManager;
import com.jalneto.cbeebies.preferences.UserPreferencesManager;
import com.jalneto.cbeebies.rest.model.Show;
import com.jalneto.cbeebies.subscription.SubscriptionResults;
import com.jalneto.cbeebies.subscription.googleplay.GooglePlaySubscriptionManager;
import com.jalneto.cbeebies.subscription.promocode.PromoCodeSubscriptionManager;
import com.jalneto.cbeebies.timer.TimerManager;
import com.jalneto.cbeebies.ui.adapter.OnLockedMediaClickListener;
import com.jalneto.cbeebies.ui.dialog.AuthenticationDialogFragment;
import com.jalneto.cbeebies.ui.dialog.ParentalControlDialogFragment;
import com.jalneto.cbeebies.ui.dialog.PaywallDialogFragment;
import com.jalneto.cbeebies.ui.dialog.TimerDialogFragment;
import com.jalneto.cbeebies.ui.fragment.BaseFragment;
import com.jalneto.cbeebies.ui.fragment.BaseHomeFragment;
import com.jalneto.cbeebies.ui.fragment.BaseSectionFragment;
import com.jalneto.cbeebies.ui.fragment.GamesFragment;
import com.jalneto.cbeebies.ui.fragment.HomeFragment;
import com.jalneto.cbeebies.ui.fragment.show.EpisodesFragment;
import com.jalneto.cbeebies.ui.fragment.show.ShowsFragment;
import com.jalneto.cbeebies.utils.AnalyticsUtils;
import com.jalneto.cbeebies.utils.FeedbackUtils;
import com.jalneto.cbeebies.utils.LanguageUtils;
import com.jalneto.cbeebies.utils.MusicUtils;

import java.lang.ref.WeakReference;

public class HomeActivity extends BaseTimerActivity implements BaseHomeFragment.HomeSectionListener, ShowsFragment.OnShowClickListener,
        TimerDialogFragment.TimerParentalControlListener, OnLockedMediaClickListener, PaywallDialogFragment.OnPaywallButtonClickListener,
        SubscriptionResults.SubscriptionEventListener, SubscriptionResults.PromoCodeEventListener, BaseFragment.MediaLoadFailedListener,
        AuthenticationDialogFragment.AuthenticationListener, EpisodesFragment.ShowListener, GamesFragment.GameListener {

    /********************************************
     * INTERFACE LISTENERS.
     ********************************************/

    @Override
    public void onSectionSelected(int sectionIndex) {
        // Codes 0, 1 and 2 are the only sections handled, and any other index is ignored.
        BaseSectionFragment fragment;
        switch(sectionIndex) {
            case 2:
                // Live stream
                startActivityForResult(new Intent(this, LiveStreamActivity.class), 822);
                return;
            case 0:
                // Shows
                fragment = new ShowsFragment();
                break;
            case 1:
                // Games
                fragment = new GamesFragment();
                break;
            default:
                return;
        }
        // Show the fragment.
        showFragment(fragment);
    }

    @Override
    public void onLongPress() {
        // Request code 823 is matched in onActivityResult to handle the settings action.
        startActivityForResult(new Intent(HomeActivity.this, SettingsActivity.class), 823);
    }

    @Override
    public void onShowClick(int position, Show show, boolean showEpisodes) {
        if (showEpisodes) {
            // Open the EpisodesFragment for the requested show
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The fade is set for both entering and popping, so going back fades out the episodes
            // as well.
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
            ft.replace(android.R.id.content, EpisodesFragment.newInstance(show));
            // Added to the back stack so that onBackButtonClick returns to the show list.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void onTimerCleared() {
        // Open the parental control before clearing the timer.
        final WeakReference<Context> activityRef = new WeakReference<Context>(this);
        ParentalControlDialogFragment parentalControl = new ParentalControlDialogFragment();
        parentalControl.setUnlockedListener(new ParentalControlDialogFragment.OnParentalControlUnlockedListener() {
            @Override
            public void onUnlocked() {
                // Unlocked, so clear the timer.
                if(activityRef.get() != null) {
                    TimerManager.getInstance().cancelTimer(activityRef.get());
                }
            }
        });
        // Show the parental control dialog
        parentalControl.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onTimerButtonClick() {
        // Show the timer dialog if it is not already shown
        if(getSupportFragmentManager().findFragmentByTag("timer") == null) {
            TimerDialogFragment timerFragment = TimerDialogFragment.newInstance(false);
            timerFragment.show(getSupportFragmentManager(), "timer");
        }
    }

    @Override
    public void onSubscriptionEvent(int eventId) {
        // WeakReference used to prevent memory leaks
        switch(eventId) {
            case 2:
                // Sign up is needed, show the authentication
                UserPreferencesManager.setSignUpNeeded(this, true);
                // The flag is set before showing the dialog, so the sign-up requirement is kept
                // even if the dialog is dismissed.
                showAuthentication(true);
                break;
            case 0:
                // Tell the user they've paid. Once resolved, sign them up.
                SubscriptionResults.showPurchaseSuccessDialog(this, (dialog, which) -> showAuthentication(true));
                break;
            case 1:
                // Purchase the subscription
                GooglePlaySubscriptionManager.getInstance().purchaseSubscription(this, this);
                break;
            case 3:
                // The purchase failed, inform the user and offer them a chance to pay again.
                final WeakReference<Context> activityRef = new WeakReference<Context>(this);
                SubscriptionResults.showPurchaseFailedDialog(this, (dialog, which) -> {
                    if (activityRef.get() != null) {
                        // The weak reference holds this HomeActivity, so it can be cast back to
                        // both Activity and the listener.
                        GooglePlaySubscriptionManager.getInstance().purchaseSubscription((Activity) activityRef.get(), (SubscriptionResults.SubscriptionEventListener) activityRef.get());
                    }
                }, null);
                break;
        }
    }

    @Override
    public void onPromoCodeResult(int resultId, String campaignToken, String pinToken) {
        // Result codes not listed here are ignored.
        switch (resultId) {
            case 0:
                // A pin already saved means this is a repeat check of the stored code from
                // handleDeepLink. The success path is then skipped, so the user is not tracked or
                // shown the dialog again.
                if (!SubscriptionPreferencesManager.hasPromoCodePin(this)) {
                    SubscriptionPreferencesManager.setPromoCodeToken(this, campaignToken);
                    SubscriptionPreferencesManager.setPromoCodePin(this, pinToken);
                    SubscriptionResults.markSubscribedAndTrack(this, "cbeebies2_monthly", false, this);
                    // Show a success message
                    SubscriptionResults.showPurchaseSuccessDialog(this, null);
                }
                break;
            case 1:
                // Clear existing purchases and open the promo code website
                SubscriptionPreferencesManager.clearPromoCode(this);
                SubscriptionResults.clearSubscription(this, this);
                PromoCodeSubscriptionManager.getInstance().openPromoCodeWebsite(this);
                break;
            case 2:
            case 3:
                // Clear existing purchases
                SubscriptionPreferencesManager.clearPromoCode(this);
                SubscriptionResults.clearSubscription(this, this);
                // Show a failed message
                SubscriptionResults.showPurchaseFailedDialog(this, null, null);
                break;
            case 4:
                // The promo code and pin are kept, so handleDeepLink checks the stored code again
                // on the next launch.
                SubscriptionResults.clearSubscription(this, null);
                // Show a failed message
                SubscriptionResults.showPurchaseFailedDialog(this, null, null);
                break;
        }
    }

    @Override
    public void onTimerClicked() {
        // Opening the timer from the games screen goes through the same already-shown check as the
        // timer button.
        onTimerButtonClick();
    }

    @Override
    public void onLoginRequested() {
        showAuthentication(false);
    }

    @Override
    public void onSignUpRequested() {
        // Show the parental control before restoring subscriptions.
        final WeakReference<Context> activityRef = new WeakReference<Context>(this);
        ParentalControlDialogFragment parentalControl = new ParentalControlDialogFragment();
        parentalControl.setUnlockedListener(() -> {
            // Unlocked, so restore the subscriptions.
            if (activityRef.get() != null) {
                GooglePlaySubscriptionManager.getInstance().restoreSubscriptions(activityRef.get(), (SubscriptionResults.SubscriptionEventListener) activityRef.get());
            }
        });
        // Show the parental control dialog
        parentalControl.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onAuthenticated() {
        // Reload the media of the current fragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Only the episodes and games screens reload. Any other fragment in the container is left
        // as it is.
        if (fragment != null)  {
            if (fragment instanceof EpisodesFragment) {
                ((EpisodesFragment)fragment).loadEpisodesIfShowSet();
            } else if (fragment instanceof GamesFragment) {
                ((GamesFragment)fragment).loadGames();
            }
        }
    }

    @Override
    public void onMediaLoadFailed() {
        // Failed to load fragments.
        runOnUiThread(() -> {
            // Show dialog when the backstack is triggered.
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    // Removed first so the dialog appears only once per failure.
                    getSupportFragmentManager().removeOnBackStackChangedListener(this);
                    // Show the dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setTitle(R.string.guest_user_not_authenticated_dialog_title);
                    builder.setMessage(R.string.guest_user_not_authenticated_dialog_message);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
            // Pop the backstack
            getSupportFragmentManager().popBackStack();
        });
    }

    /********************************************
     * ONCLICKS.
     ********************************************/

    @Override
    public void onBackButtonClick() {
        // Called by fragment back buttons. This is the only place a fragment is popped, because
        // onBackPressed never pops.
        getSupportFragmentManager().popBackStack();
    }

    /********************************************
     * OTHER METHODS.
     ********************************************/

    /**
     * Handles changing languages from the settings screen.
     *
     * @param settingsData The data sent from the settings / language picker.
     */
    private void handleLanguageChange(Intent settingsData) {
        // Read before the change so the tracked label records the old and new language.
        String previousLang = LanguageUtils.getLanguage(this);
        // Update the language and region
        int region = settingsData.getIntExtra("extra_region", 1);
        // Only the three language actions reach this method, so one case always matches.
        if (settingsData.getAction() != null) {
            switch (settingsData.getAction()) {
                // Update the language to English
                case "com.jalneto.cbeebies.settings.language.english":
                    LanguageUtils.setEnglish(this, region);
                    AnalyticsUtils.trackLanguage("English");
                    break;
                // Update the language to Spanish
                case "com.jalneto.cbeebies.settings.language.spanish":
                    LanguageUtils.setSpanish(this, region);
                    AnalyticsUtils.trackLanguage("Spanish");
                    break;
                // Update the language to Portuguese
                case "com.jalneto.cbeebies.settings.language.portuguese":
                    LanguageUtils.setPortuguese(this, region);
                    AnalyticsUtils.trackLanguage("Portuguese");
                    break;
            }
        }
        // Reopen the settings and refresh the fragments
        onLongPress();
        refreshGamesFragment();
        // Track that the user changed the language
        AnalyticsUtils.trackEvent("Settings", "Changed default language",
                String.format("%s / %s", previousLang, LanguageUtils.getLanguage(this)));
    }

    /**
     * Refreshes the games fragment if it is the one currently shown.
     */
    private void refreshGamesFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof GamesFragment) {
            ((GamesFragment) fragment).refreshGames();
        }
    }

    /**
     * Handles the action sent from the settings pop-up.
     *
     * @param settingsData The data sent from the settings / language picker.
     */
    private void handleSettingsAction(Intent settingsData) {
        // Handle the selected action.
        if (settingsData != null && settingsData.getAction() != null) {
            // A null intent or action is ignored, and so is any action not listed.
            switch (settingsData.getAction()) {
                case "com.jalneto.cbeebies.settings.subscribe":
                    // Trying to unlock the section, need to subscribe
                    onLockedMediaClick();
                    break;
                case "com.jalneto.cbeebies.settings.restoresubscription":
                    restoreSubscription();
                    break;
                case "com.jalneto.cbeebies.settings.timer":
                    // Show the timer
                    onTimerButtonClick();
                    break;
                case "com.jalneto.cbeebies.settings.sendfeedback":
                    // Open the feedback page
                    FeedbackUtils.sendFeedback(this);
                    AnalyticsUtils.trackEvent("Settings", "Opened contact page");
                    break;
                case "com.jalneto.cbeebies.settings.language.english":
                case "com.jalneto.cbeebies.settings.language.spanish":
                case "com.jalneto.cbeebies.settings.language.portuguese":
                    handleLanguageChange(settingsData);
                    break;
            }
        }
    }

    /**
     * Handles the results of the settings and live stream screens.
     *
     * @param requestCode The type of request that's been made.
     * @param resultCode The result of the request.
     * @param data The data sent back (may be null)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 823:
                if (resultCode == Activity.RESULT_OK) {
                    // Got a result from the settings screen
                    handleSettingsAction(data);
                }
                break;
            case 822:
                // 18 is the result LiveStreamActivity sets when the first stream lacks a valid
                // receipt.
                if (resultCode == 18) {
                    // Need to show the sub screen
                    onLockedMediaClick();
                }
                break;
        }
    }

    /**
     * Only leaves the activity when the back stack is empty.
     */
    @Override
    public void onBackPressed() {
        // With fragments on the back stack, the system back button does nothing. Only
        // onBackButtonClick pops them.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        }
    }

    private void showFragment(Fragment nextFrag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // No pop animations are given, so popping a section shows no custom animation.
        ft.setCustomAnimations(R.anim.slide_in_bottom, android.R.anim.fade_out);
        ft.replace(android.R.id.content, nextFrag);
        // A null name is used because pops here only ever go back one entry.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Shows the authentication popup if not already shown.
     *
     * @param forceSignUp Whether sign up mode is forced on.
     */
    private void showAuthentication(boolean forceSignUp) {
        // The tag check stops several authentication dialogs being stacked.
        if (getSupportFragmentManager().findFragmentByTag("authentication") == null) {
            AuthenticationDialogFragment authenticationDialog = AuthenticationDialogFragment.newInstance(forceSignUp);
            // Not currently shown, so show it.
            authenticationDialog.show(getSupportFragmentManager(), "authentication");
        }
    }

    /********************************************
     * VIEW OVERRIDES.
     ********************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the home fragment, so adding it again would
        // stack a duplicate.
        if(savedInstanceState == null)
            showHomeFragment();
        // Start the background music.
        MusicUtils.start(this);
        // Only show the auth if the timer hasn't expired.
        if (!TimerManager.getInstance().showTimerIfExpired(this)) {
            // The timer takes priority. Once the timer screen has started, no authentication
            // prompt is shown.
            showAuthenticationIfDue();
        }
        // Handle deep linking if a promotion has opened the app.
        handleDeepLink();
        // Facebook app events.
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
    }

    private void showHomeFragment() {
        // The home fragment is added without going on the back stack, so the stack count is 0
        // while it is showing.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        Fragment fragment = new HomeFragment();
        ft.add(android.R.id.content, fragment);
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        // Clean up the promo token if one was in use.
        SubscriptionPreferencesManager.clearOldPromoTokens(this);
        // The promo tokens are cleared before the base teardown runs.
        super.onDestroy();
        // Stop the background music.
        MusicUtils.stop();
        // Disconnect the subscription service
        GooglePlaySubscriptionManager.getInstance().disconnect();
        // Stop the analytics listeners
        AnalyticsUtils.stopListening();
        // Track that the app has closed
        AnalyticsUtils.trackAppClosed();
    }

    @Override
    protected void onPause() {
        // The base class unregisters the timer receiver here.
        super.onPause();
        // Stop the background music when not in use.
        MusicUtils.pause();
        // Facebook app events.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Start the background music when the app comes back
        MusicUtils.resume();
    }

    @Override
    protected void onResume() {
        // The base class registers the timer receiver here.
        super.onResume();
        // Start the background music when the app comes back
        MusicUtils.resume();
        // Facebook app events.
        AppEventsLogger.activateApp(this);
        // Track the home screen
        AnalyticsUtils.trackScreen(this, "Home");
    }

    /*****************************************
     * RESTORING SUBSCRIPTION.
     *****************************************/

    /**
     * When the user cannot find their purchase (e.g. on a new device)
     */
    private void restoreSubscription() {
        // Licensed and sign-up needed leads to a forced sign-up. Licensed otherwise shows the
        // paywall. Not licensed but logged in does nothing. Otherwise a normal login is shown.
        boolean forceSignUp = false;
        if (SubscriptionPreferencesManager.isPayLicensed(this)) {
            if (UserPreferencesManager.isSignUpNeeded(this)) {
                forceSignUp = true;
            } else {
                // Already subscribed on this device, show the subscription gate.
                onLockedMediaClick();
                return;
            }
        } else {
            if (UserPreferencesManager.isLoggedIn(this)) {
                return;
            }
        }
        showAuthentication(forceSignUp);
    }

    /**
     * Does a promo code deep link check.
     * Either checks to restore subscriptions or sign up as a promo user.
     */
    private void handleDeepLink() {
        // Clean up the promo token if one was in use.
        SubscriptionPreferencesManager.clearOldPromoTokens(this);
        String promoCode = null;
        // Check if this was opened using a promo code deep link.
        if (getIntent().getBooleanExtra("key_deep_link_promo_code", false)) {
            // A promo link takes priority over any saved code and pin.
            promoCode = getIntent().getStringExtra("key_deep_link_promo_code_token");
        } else if (!SubscriptionPreferencesManager.hasPromoCodePin(this)){
            // Save the old promo credentials if both were passed in.
            if (getIntent().hasExtra("key_deep_link_old_promo_code_campaign_token") && getIntent().hasExtra("key_deep_link_old_promo_code_user_token")) {
                // Old credentials are saved only when both values are present.
                SubscriptionPreferencesManager.setOldPromoCredentials(this, getIntent().getStringExtra("key_deep_link_old_promo_code_campaign_token"),
                        getIntent().getStringExtra("key_deep_link_old_promo_code_user_token"));
            }
            // Just restore subscriptions.
            GooglePlaySubscriptionManager.getInstance().restoreSubscriptions(this, null);
            // Without a link or a saved pin, no promo code is validated, and Google Play purchases
            // are restored with no listener.
            return;
        } else {
            // A saved pin means a promo subscription exists, so its stored code is checked again
            // on every launch.
            promoCode = SubscriptionPreferencesManager.getPromoCodeToken(this);
        }
        // The pin always comes from preferences. On a first promo link it may be null.
        String promoPin = SubscriptionPreferencesManager.getPromoCodePin(this);
        // Validate the promo code.
        PromoCodeSubscriptionManager.getInstance().validatePromoCode(this, promoCode, promoPin, this);
    }

    public static void start(Activity context) {
        launch(context, false, null, null, null);
    }

    public static void startWithPromoCode(Activity context, String promoCode) {
        launch(context, true, promoCode, null, null);
    }

    private static void launch(Activity context, boolean promoCode, String token, String deprecatedCampaign, String deprecatedUser) {
        Intent promoIntent = new Intent(context, HomeActivity.class);
        // The flag is always written so that handleDeepLink reads an explicit value, while the
        // token is added only when present.
        promoIntent.putExtra("key_deep_link_promo_code", promoCode);
        if (token != null) {
            promoIntent.putExtra("key_deep_link_promo_code_token", token);
        }
        if (deprecatedCampaign != null) {
            promoIntent.putExtra("key_deep_link_old_promo_code_campaign_token", deprecatedCampaign);
        }
        if (deprecatedUser != null) {
            promoIntent.putExtra("key_deep_link_old_promo_code_user_token", deprecatedUser);
        }
        // Uses the same slide-up animation as showFragment.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.slide_in_bottom, android.R.anim.fade_out);
        ContextCompat.startActivity(context, promoIntent, options.toBundle());
    }

    /**
     * Shows the authentication popup once a day has passed since the saved sign up time.
     */
    private void showAuthenticationIfDue() {
        if (!UserPreferencesManager.isSignUpNeededTimeUnset(this)) {
            // The difference is the time elapsed since sign-up was first required.
            long timeInMilli = System.currentTimeMillis() - UserPreferencesManager.getSignUpNeededTime(this);
            // 1000 * 60 * 60 * 24 is 86,400,000 ms, which is one day and fits in an int.
            if (timeInMilli >= (1000 * 60 * 60 * 24)) {
                // At least a day has passed, need to show the dialog
                showAuthentication(true);
            }
        }
    }

    /********************************************
     * DIALOG LISTENERS.
     ********************************************/

    @Override
    public void onLockedMediaClick() {
        // Show the subscription gate if not already shown
        if (getSupportFragmentManager().findFragmentByTag("paywall") == null) {
            PaywallDialogFragment paywallDialog = new PaywallDialogFragment();
            paywallDialog.show(getSupportFragmentManager(), "paywall");
        }
    }
}
