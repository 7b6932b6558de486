/*
 * Settings screen that shows a SettingsFragment and reacts to action strings that arrive through
 * onNewIntent. Each recognised action either loads a web page into settings_content on the back
 * stack, or finishes with RESULT_OK and an intent carrying that action, plus a region for the
 * language actions. An unknown action only sets RESULT_CANCELED. Every non-null action is then
 * reported to analytics, and a press on Back first goes to a visible SettingsWebViewFragment so it
 * can step back through its own history.
 */
package com.jalneto.cbeebies.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;

import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.ui.fragment.settings.SettingsFragment;
import com.jalneto.cbeebies.ui.fragment.settings.SettingsWebViewFragment;
import com.jalneto.cbeebies.utils.AnalyticsUtils;
import com.jalneto.cbeebies.utils.LanguageUtils;

public class SettingsActivity extends BaseActivity {

    Toolbar mToolbar;

    /**
     * Maps an action to the label sent to trackSettingsOption. Actions not listed here, such as
     * terms of use, privacy and unknown strings, leave screen as null.
     */
    private void trackSettingsAction(String action) {
        String screen = null;
        switch (action) {
            case "com.jalneto.cbeebies.settings.aboutcbeebies":
                screen = "About CBeebies";
                break;
            case "com.jalneto.cbeebies.settings.articles":
                screen = "Helpful Tips";
                break;
            case "com.jalneto.cbeebies.settings.sendfeedback":
                screen = "Send Feedback";
                break;
            case "com.jalneto.cbeebies.settings.helpandsupport":
                screen = "Help and Support";
                break;
            case "com.jalneto.cbeebies.settings.language.english":
            case "com.jalneto.cbeebies.settings.language.spanish":
            case "com.jalneto.cbeebies.settings.language.portuguese":
                screen = "Language";
                break;
            case "com.jalneto.cbeebies.settings.restoresubscription":
                screen = "Restore Subscription";
                break;
            case "com.jalneto.cbeebies.settings.subscribe":
                screen = "Subscribe";
                break;
            case "com.jalneto.cbeebies.settings.timer":
                screen = "Timer";
                break;
        }
        AnalyticsUtils.trackSettingsOption(screen);
    }

    /**
     * Example: a Spanish language action with extra_region 3 gives a result intent with that same
     * action and extra_region 3, returned as RESULT_OK.
     */
    private void setResultWithRegion(String action, int region) {
        Intent intent = new Intent(action);
        intent.putExtra("extra_region", region);
        finishWithResult(intent);
    }

    private void showWebPage(String url) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.settings_content, SettingsWebViewFragment.newInstance(url));
        // Each page goes on the back stack, so Back returns to the settings list instead of
        // closing the activity.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void finishWithResult(Intent intent) {
        // The result is set before finish so that it reaches the caller's onActivityResult.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // When goBackIfPossible returns true, the fragment has handled Back itself. Only otherwise
        // does the default behaviour pop the back stack or finish.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings_content);
        if ((fragment != null) && (fragment instanceof SettingsWebViewFragment)) {
            if (((SettingsWebViewFragment) fragment).goBackIfPossible()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.settings_label);
        }

        // On recreation the fragment manager restores the existing SettingsFragment, so adding it
        // only on a fresh start avoids a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.settings_content, new SettingsFragment())
                    .commit();
        }
        AnalyticsUtils.trackEvent("App","Opened settings tab");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsUtils.trackEvent("Settings", "Closed settings page");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // An intent without an action is ignored entirely: no page, no result and no tracking.
        if (action != null) {
            switch (action) {
                case "com.jalneto.cbeebies.settings.aboutcbeebies":
                    showWebPage(LanguageUtils.getAboutUrl(this));
                    AnalyticsUtils.trackScreen(this,"About");
                    AnalyticsUtils.trackEvent("Settings","Opened about page");
                    break;
                case "com.jalneto.cbeebies.settings.articles":
                    showWebPage(LanguageUtils.getArticlesUrl(this));
                    AnalyticsUtils.trackScreen(this,"Articles");
                    break;
                case "com.jalneto.cbeebies.settings.sendfeedback":
                    finishWithResult(new Intent(action));
                    break;
                case "com.jalneto.cbeebies.settings.helpandsupport":
                    showWebPage("https://helpdesk.example/support/home");
                    AnalyticsUtils.trackScreen(this,"Help and Support");
                    AnalyticsUtils.trackEvent("Settings","Opened help page");
                    break;
                case "com.jalneto.cbeebies.settings.language.english":
                case "com.jalneto.cbeebies.settings.language.spanish":
                case "com.jalneto.cbeebies.settings.language.portuguese":
                    // The region defaults to 1 when the incoming intent carries no extra_region.
                    setResultWithRegion(action, intent.getIntExtra("extra_region", 1));
                    AnalyticsUtils.trackScreen(this,"Language");
                    break;
                case "com.jalneto.cbeebies.settings.restoresubscription":
                    finishWithResult(new Intent(action));
                    break;
                case "com.jalneto.cbeebies.settings.subscribe":
                    finishWithResult(new Intent(action));
                    break;
                case "com.jalneto.cbeebies.settings.termsofuse":
                    showWebPage("https://app.example/us-terms");
                    AnalyticsUtils.trackScreen(this,"Terms of use");
                    break;
                case "com.jalneto.cbeebies.settings.privacypolice":
                    showWebPage("https://app.example/us-privacy");
                    AnalyticsUtils.trackScreen(this,"Privacy Police");
                    break;
                case "com.jalneto.cbeebies.settings.timer":
                    finishWithResult(new Intent(action));
                    break;
                // Cancels the result without finishing, so the screen stays open.
                default:
                    setResult(RESULT_CANCELED);
            }
            // Runs after the switch even when the activity is already finishing, so actions that
            // return a result are still tracked.
            trackSettingsAction(action);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        AnalyticsUtils.trackScreen(this,"Settings");
    }

}
