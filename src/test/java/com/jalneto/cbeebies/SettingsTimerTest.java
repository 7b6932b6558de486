/*
 * Tests the settings screen, language switching, the timer dialog, the timer lock screen and the
 * parental control. Home is reached through SponsorsActivity, and holding its settings button
 * makes it start SettingsActivity for result with request code 823. The helpers build settings
 * from that recorded intent and tap entries through the preference list. Each intent that settings
 * starts is delivered back to it with newIntent. When settings finishes, its result is handed to
 * Home. The parental-control helpers map each option's drawable resource to a name in
 * R.array.ParentalControl, which finds the picture the description names. Time moves only through
 * idleFor on the paused main looper.
 */
package com.jalneto.cbeebies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenchtose.tooltip.Tooltip;
import com.jalneto.cbeebies.preferences.SubscriptionPreferencesManager;
import com.jalneto.cbeebies.preferences.UserPreferencesManager;
import com.jalneto.cbeebies.timer.TimerManager;
import com.jalneto.cbeebies.timer.TimerPreferencesManager;
import com.jalneto.cbeebies.ui.activity.HomeActivity;
import com.jalneto.cbeebies.ui.activity.SettingsActivity;
import com.jalneto.cbeebies.ui.activity.SponsorsActivity;
import com.jalneto.cbeebies.ui.activity.TimerActivity;
import com.jalneto.cbeebies.ui.dialog.ParentalControlDialogFragment;
import com.jalneto.cbeebies.ui.dialog.PaywallDialogFragment;
import com.jalneto.cbeebies.ui.dialog.TimerDialogFragment;
import com.jalneto.cbeebies.ui.fragment.BaseHomeFragment;
import com.jalneto.cbeebies.ui.fragment.GamesFragment;
import com.jalneto.cbeebies.ui.fragment.settings.SettingsWebViewFragment;
import com.jalneto.cbeebies.ui.fragment.timer.TimerEatFragment;
import com.jalneto.cbeebies.utils.LanguageUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings, language change, timer and parental control, and Home's settings button. The timer
 * package reads the sandbox clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jalneto.cbeebies.timer")
public class SettingsTimerTest {

    /**
     * Common prefix of every settings action; tests append the entry's suffix such as "timer" or
     * "language.portuguese".
     */
    private static final String ACTION = "com.jalneto.cbeebies.settings.";

    @Before
    public void setUp() {
        AppDriver.server();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by `millis` and runs whatever falls due, which is how
        // timers, tooltips and delayed starts progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A tap, then the main looper runs (ButterKnife's debouncing lets the next tap through). */
    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        idle(10);
    }

    private static HomeActivity home() {
        // Home is reached through sponsors, then five seconds of clock let Home finish its delayed
        // startup before tests touch its sections.
        SponsorsActivity sponsors = Robolectric.buildActivity(SponsorsActivity.class).setup().get();
        AppDriver.idleUntil(() -> shadowOf(sponsors).peekNextStartedActivity() != null);
        HomeActivity home = AppDriver.follow(sponsors);
        idle(5000);
        return home;
    }

    private static BaseHomeFragment section(HomeActivity home) {
        // The shown section is whichever fragment sits in android.R.id.content; the cast fails if
        // it is not a BaseHomeFragment.
        return (BaseHomeFragment) home.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Holds the settings button of the shown section for two seconds. */
    private static void holdSettings(HomeActivity home) {
        // Only ACTION_DOWN is sent, so the button stays pressed while two seconds pass; that hold
        // is what makes Home start settings.
        long now = SystemClock.uptimeMillis();
        section(home).mMenuView.mSettings.dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(2000);
    }

    private static ActivityController<SettingsActivity> openSettings(ShadowActivity.IntentForResult request) {
        assertEquals(SettingsActivity.class.getName(), request.intent.getComponent().getClassName());
        // A copy of the recorded intent builds the activity, leaving request.intent as recorded
        // for the later receiveResult call.
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(request.intent)).setup();
    }

    private static PreferenceGroup screen(SettingsActivity settings) {
        // Preferences live in a platform PreferenceFragment, found through getFragmentManager, not
        // the support manager.
        return ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.settings_content)).getPreferenceScreen();
    }

    /** Taps the entry with the action; singleTop hands its intent to the open settings screen. */
    private static void tap(ActivityController<SettingsActivity> settings, String action) {
        ListView list = ((PreferenceFragment) settings.get().getFragmentManager()
                .findFragmentById(R.id.settings_content)).getListView();
        // Finds the first list item whose preference intent has the action. The click makes
        // settings start that intent, which is then re-delivered as a new intent. No match throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && ((Preference) item).getIntent() != null
                    && action.equals(((Preference) item).getIntent().getAction())) {
                list.performItemClick(null, i, i);
                deliver(settings, shadowOf(settings.get()).getNextStartedActivity());
                return;
            }
        }
        throw new AssertionError("no entry " + action);
    }

    private static void deliver(ActivityController<SettingsActivity> settings, Intent intent) {
        settings.newIntent(intent);
        idle(10);
    }

    /** Opens the settings that Home asked for, taps the entry and hands any result back. */
    private static SettingsActivity pick(HomeActivity home, String action) {
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // 823 is the request code Home uses for settings; any other started-for-result activity
        // fails here.
        assertEquals(823, request.requestCode);
        ActivityController<SettingsActivity> controller = openSettings(request);
        tap(controller, ACTION + action);
        SettingsActivity settings = controller.get();
        // Only a finishing settings screen has a result to return; entries that open web pages
        // leave it running and nothing goes back to Home.
        if (settings.isFinishing()) {
            shadowOf(home).receiveResult(request.intent, shadowOf(settings).getResultCode(),
                    shadowOf(settings).getResultIntent());
            idle(10);
        }
        return settings;
    }

    private static <T> T dialog(FragmentManager manager, Class<T> type) {
        // Returns the first fragment of the type among the manager's current fragments, or null,
        // which is how the asserts check that a dialog is gone.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static final int[] OPTIONS = {R.id.parental_control_option_one,
            R.id.parental_control_option_two, R.id.parental_control_option_three};

    /** The option whose picture the description names, or any other one. */
    private static ImageButton option(ParentalControlDialogFragment control, boolean named) {
        View view = control.getView();
        String description = ((TextView) view.findViewById(R.id.parental_control_description))
                .getText().toString();
        for (int id : OPTIONS) {
            ImageButton button = view.findViewById(id);
            // With named true this returns the option whose picture name ends the description, as
            // in "... carrots."; with false it returns the first option that does not match.
            if (description.endsWith(" " + pictureName(button) + ".") == named) {
                return button;
            }
        }
        throw new AssertionError("no option, named " + named);
    }

    /**
     * Order must match R.array.ParentalControl: picture i is named by entry i of that array.
     */
    private static final int[] PICTURES = {R.drawable.img_parental_carrots, R.drawable.img_parental_crown,
            R.drawable.img_parental_drums, R.drawable.img_parental_guitar,
            R.drawable.img_parental_spaceship, R.drawable.img_parental_boxes};

    private static String pictureName(ImageButton button) {
        // The drawable's creating resource id is the only link from a button back to its picture.
        int picture = shadowOf(button.getDrawable()).getCreatedFromResId();
        String[] names = button.getResources().getStringArray(R.array.ParentalControl);
        for (int i = 0; i < PICTURES.length; i++) {
            if (PICTURES[i] == picture) {
                return names[i];
            }
        }
        throw new AssertionError("not a parental control picture");
    }

    private static int titleColour(ParentalControlDialogFragment control) {
        // A miss turns this colour red, which is how the reset test detects a wrong answer.
        return ((TextView) control.getView().findViewById(R.id.parental_control_title)).getCurrentTextColor();
    }

    @Test
    public void settingsButtonTapShowsTheTooltipAndATwoSecondHoldOpensSettings() {
        HomeActivity home = home();
        ViewGroup content = home.findViewById(R.id.home_content);
        View button = section(home).mMenuView.mSettings;
        long now = SystemClock.uptimeMillis();
        // A down and an up 100 ms apart is a tap: it shows a Tooltip as the last child of
        // home_content, and the tooltip is gone 1500 ms later.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(100);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof Tooltip);
        idle(1500);
        assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof Tooltip);
        idle(2000);
        // After another two seconds nothing has started, so a tap alone never opens settings.
        assertNull(shadowOf(home).peekNextStartedActivity());

        holdSettings(home);
        assertEquals(823, shadowOf(home).peekNextStartedActivityForResult().requestCode);
    }

    @Test
    public void settingsListsItsEntriesOpensWebPagesAndHandsActionsToHome() {
        HomeActivity home = home();
        holdSettings(home);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        ActivityController<SettingsActivity> controller = openSettings(request);
        SettingsActivity settings = controller.get();
        List<String> titles = new ArrayList<>();
        PreferenceGroup screen = screen(settings);
        // The screen holds categories, and each category holds entries, so the titles are gathered
        // two levels deep.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            PreferenceGroup category = (PreferenceGroup) screen.getPreference(i);
            for (int j = 0; j < category.getPreferenceCount(); j++) {
                titles.add(category.getPreference(j).getTitle().toString());
            }
        }
        // Region 1 speaks Spanish.
        assertEquals(Arrays.asList("Suscribirse", "Restaurar suscripción", "Temporizador", "Acerca de",
                "Consejos útiles", "Enviar comentarios", "Ayuda y soporte", "Español", "English",
                "Términos de uso", "Política de privacidad"), titles);

        // About opens in the web view; the buttons follow the page history, back steps back in it.
        tap(controller, ACTION + "aboutcbeebies");
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.settings_content)
                instanceof SettingsWebViewFragment);
        WebView web = settings.findViewById(R.id.settings_web_view);
        assertEquals("https://app.example/es-about", shadowOf(web).getLastLoadedUrl());
        View back = settings.findViewById(R.id.settings_back);
        View forward = settings.findViewById(R.id.settings_forward);
        String about = "https://app.example/es-about";
        // The shadow WebView only records history that the test pushes, and onPageFinished is
        // called by hand to make settings refresh the view and button state.
        shadowOf(web).pushEntryToHistory(about);
        shadowOf(web).getWebViewClient().onPageFinished(web, about);
        assertEquals(View.VISIBLE, web.getVisibility());
        // One page in history leaves back disabled; a second entry enables it.
        assertFalse(back.isEnabled());
        shadowOf(web).pushEntryToHistory(about + "/team");
        shadowOf(web).getWebViewClient().onPageFinished(web, about + "/team");
        assertTrue(back.isEnabled());
        back.performClick();
        idle(10);
        assertEquals(about, web.getOriginalUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, about);
        assertTrue(forward.isEnabled());
        forward.performClick();
        assertEquals(about + "/team", web.getOriginalUrl());
        // The first back press steps back in the page history; the second removes the web fragment
        // but keeps settings open.
        settings.onBackPressed();
        assertEquals(about, web.getOriginalUrl());
        settings.onBackPressed();
        idle(10);
        assertNull(settings.getSupportFragmentManager().findFragmentById(R.id.settings_content));
        assertFalse(settings.isFinishing());

        // Subscribe finishes with its action and Home shows the paywall.
        tap(controller, ACTION + "subscribe");
        // Subscribe finishes settings with RESULT_OK, and handing that result to Home must bring
        // up the paywall.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        idle(10);
        assertNotNull(dialog(home.getSupportFragmentManager(), PaywallDialogFragment.class));

        // Send feedback ends in an email to the feedback address.
        home.onLongPress();
        pick(home, "sendfeedback");
        Intent email = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:feedback@app.example", email.getDataString());
    }

    @Test
    public void languageChangeIsStoredAndAppliedAndMediaFollowsIt() {
        // An address in region 3, whose settings offer Spanish and Portuguese.
        AppDriver.server().setClientAddress("127.0.2.1");
        HomeActivity home = home();
        AppDriver.server().setClientAddress(null);
        section(home).mMenuView.mGames.performClick();
        idle(1000);
        AppDriver.idleUntil(() -> section(home) instanceof GamesFragment
                && ((RecyclerView) home.findViewById(R.id.games)).getAdapter() != null);
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.games)).getAdapter().getItemCount());

        holdSettings(home);
        // Choosing Portuguese stores "pt" with region 4, switches Home's locale and picks the
        // Portuguese sleep image.
        pick(home, "language.portuguese");
        assertEquals("pt", UserPreferencesManager.getLanguage(home));
        assertEquals(4, UserPreferencesManager.getRegion(home));
        assertEquals("pt", home.getResources().getConfiguration().locale.getLanguage());
        assertEquals(R.drawable.img_timer_sleep_pt, LanguageUtils.getSleepTimerImage(home));

        // Settings open again in Portuguese; About follows the language.
        SettingsActivity settings = pick(home, "aboutcbeebies");
        assertEquals("Configurações", settings.getSupportActionBar().getTitle().toString());
        assertEquals("https://app.example/pt-about",
                shadowOf((WebView) settings.findViewById(R.id.settings_web_view)).getLastLoadedUrl());

        // The next games request carries region 4 and Portuguese.
        home.onBackButtonClick();
        idle(1000);
        section(home).mMenuView.mGames.performClick();
        idle(1000);
        AppDriver.idleUntil(() -> section(home) instanceof GamesFragment
                && ((RecyclerView) home.findViewById(R.id.games)).getAdapter() != null);
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.games)).getAdapter().getItemCount());
    }

    @Test
    public void timerCountsDownThenLocksTheAppUntilTheParentalControlIsPassed() {
        HomeActivity home = home();
        holdSettings(home);
        pick(home, "timer");
        TimerDialogFragment timer = dialog(home.getSupportFragmentManager(), TimerDialogFragment.class);
        View view = timer.getView();

        // Start with nothing picked: only the toast.
        click(view, R.id.timer_start);
        // Starting with no minutes picked only shows the timer_invalid toast; no timer starts.
        assertEquals(home.getString(R.string.timer_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(TimerManager.getInstance().isTimerRunning(home));

        // Each "more" tap adds five minutes, so two taps give 10; choosing "eat" stores timer type
        // 2.
        click(view, R.id.timer_more);
        click(view, R.id.timer_more);
        click(view, R.id.timer_eat);
        click(view, R.id.timer_start);
        TextView count = view.findViewById(R.id.timer_count);
        assertEquals("10 min", count.getText().toString());
        assertEquals(2, TimerPreferencesManager.getTimerType(home));
        assertEquals(10, TimerPreferencesManager.getMinutes(home));
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm is scheduled for exactly the stored end time.
        assertEquals(TimerPreferencesManager.getEndTime(home), alarm.getTriggerAtMs());

        idle(60_000);
        assertEquals("9 min", count.getText().toString());
        click(view, R.id.timer_close);
        home.onTimerButtonClick();
        idle(10);
        View reopened = dialog(home.getSupportFragmentManager(), TimerDialogFragment.class).getView();
        // Reopening while a timer runs shows the countdown and hides the seek bar.
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.timer_count).getVisibility());
        assertEquals(View.GONE, reopened.findViewById(R.id.timer_seek).getVisibility());
        assertEquals("8 min", ((TextView) reopened.findViewById(R.id.timer_count)).getText().toString());

        // The alarm's broadcast after the end time opens the eat lock screen; back does nothing.
        idle(9 * 60_000);
        assertTrue(TimerManager.getInstance().isExpired(home));
        try {
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle(10);
        TimerActivity lock = AppDriver.follow(home);
        assertTrue(lock.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof TimerEatFragment);
        // Back is ignored on the lock screen: the activity keeps running until the parental
        // control is passed.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());

        lock.findViewById(R.id.timer_lock_unlock).performClick();
        idle(10);
        Fragment screen = lock.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The parental control is a child of the lock screen's fragment, not of the activity's
        // manager.
        ParentalControlDialogFragment control =
                dialog(screen.getChildFragmentManager(), ParentalControlDialogFragment.class);
        // A long click on the named picture cancels the timer and finishes the lock screen.
        option(control, true).performLongClick();
        assertFalse(TimerManager.getInstance().isTimerRunning(home));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void resetGoesThroughTheParentalControlWhereAMissBringsANewChallenge() {
        HomeActivity home = home();
        home.onTimerButtonClick();
        idle(10);
        View view = dialog(home.getSupportFragmentManager(), TimerDialogFragment.class).getView();
        click(view, R.id.timer_more);
        click(view, R.id.timer_sleep);
        click(view, R.id.timer_start);
        // Reset on a running timer replaces the timer dialog with the parental control, whose
        // title starts out not red.
        click(view, R.id.timer_reset);
        assertNull(dialog(home.getSupportFragmentManager(), TimerDialogFragment.class));
        ParentalControlDialogFragment control =
                dialog(home.getSupportFragmentManager(), ParentalControlDialogFragment.class);
        int red = home.getResources().getColor(R.color.red);
        assertFalse(titleColour(control) == red);

        // Each challenge shows three distinct pictures and names one of them; misses change nothing.
        HashSet<String> named = new HashSet<>();
        // Thirty misses: each round must show three distinct pictures and turn the title red while
        // the timer keeps running; more than one named picture across rounds shows that a miss
        // brings a new challenge.
        for (int round = 0; round < 30; round++) {
            HashSet<String> pictures = new HashSet<>();
            for (int id : OPTIONS) {
                pictures.add(pictureName((ImageButton) control.getView().findViewById(id)));
            }
            assertEquals(3, pictures.size());
            named.add(pictureName(option(control, true)));
            option(control, false).performLongClick();
            assertEquals(red, titleColour(control));
        }
        assertTrue(named.size() > 1);
        assertTrue(TimerManager.getInstance().isTimerRunning(home));

        // Only the named picture passes: the timer is cancelled and the control is dismissed.
        option(control, true).performLongClick();
        idle(10);
        assertFalse(TimerManager.getInstance().isTimerRunning(home));
        assertNull(dialog(home.getSupportFragmentManager(), ParentalControlDialogFragment.class));
    }

    @Test
    public void timerManagerExpiresOnlyARunningTimerAfterItsEnd() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        TimerManager timers = TimerManager.getInstance();
        assertFalse(timers.isTimerRunning(context));
        assertFalse(timers.isExpired(context));
        // With no timer, the remaining time is negative and the timer counts as neither running
        // nor expired.
        assertTrue(timers.getRemainingMillis(context) < 0);

        timers.startTimer(context, 3, 5);
        assertTrue(timers.isTimerRunning(context));
        // The paused clock makes the remaining time exactly 5 × 60 000 = 300 000 ms right after
        // starting.
        assertEquals(5 * 60_000L, timers.getRemainingMillis(context));
        idle(5 * 60_000);
        assertFalse("not expired at the end time itself", timers.isExpired(context));
        // Expiry needs the clock strictly past the end time: at +300 000 ms it is not expired, at
        // +300 001 ms it is.
        idle(1);
        assertTrue(timers.isExpired(context));
        // showTimerIfExpired starts TimerActivity carrying the timer type (3 here) as "key_timer"
        // and returns true.
        assertTrue(timers.showTimerIfExpired(context));
        Intent lock = shadowOf(context).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(3, lock.getIntExtra("key_timer", 0));

        // Cancelling clears both flags, so showTimerIfExpired then returns false.
        timers.cancelTimer(context);
        assertFalse(timers.isTimerRunning(context));
        assertFalse(timers.isExpired(context));
        assertFalse(timers.showTimerIfExpired(context));
    }

    @Test
    public void timerSeekSnapsToTheNearestFiveAndTheButtonsStayWithinZeroAndMax() {
        HomeActivity home = home();
        home.onTimerButtonClick();
        idle(10);
        View view = dialog(home.getSupportFragmentManager(), TimerDialogFragment.class).getView();
        SeekBar seek = view.findViewById(R.id.timer_seek);
        TextView minutes = view.findViewById(R.id.timer_minutes);
        // Minus at 0 stays at 0, the floor.
        click(view, R.id.timer_minus);
        assertEquals(0, seek.getProgress());
        // The seek bar snaps to the nearest multiple of five: 13 becomes 15 and 12 becomes 10,
        // with the label following.
        seek.setProgress(13);
        assertEquals(15, seek.getProgress());
        assertEquals("15 min", minutes.getText().toString());
        seek.setProgress(12);
        assertEquals(10, seek.getProgress());
        // From 58, two "more" taps stop at the max_timer resource, shown as "60 min", never above
        // it.
        seek.setProgress(58);
        click(view, R.id.timer_more);
        click(view, R.id.timer_more);
        assertEquals(home.getResources().getInteger(R.integer.max_timer), seek.getProgress());
        assertEquals("60 min", minutes.getText().toString());
    }

    @Test
    public void settingsActionsOpenWebPagesOrFinishWithTheirAction() {
        // Built with no region set, the settings screen loads its "us" pages; each page action
        // keeps it open.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        String[][] pages = {{"aboutcbeebies", "https://app.example/us-about"},
                {"articles", "https://app.example/us-articles"},
                {"helpandsupport", "https://helpdesk.example/support/home"},
                {"termsofuse", "https://app.example/us-terms"},
                {"privacypolice", "https://app.example/us-privacy"}};
        for (String[] page : pages) {
            deliver(settings, new Intent(ACTION + page[0]));
            WebView web = settings.get().findViewById(R.id.settings_web_view);
            assertEquals(page[1], shadowOf(web).getLastLoadedUrl());
            assertFalse(settings.get().isFinishing());
        }
        // An unknown action leaves the result RESULT_CANCELED and does not finish settings.
        deliver(settings, new Intent("com.jalneto.cbeebies.settings.unknown"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings.get()).getResultCode());
        assertFalse(settings.get().isFinishing());

        String[] results = {"subscribe", "restoresubscription", "timer", "sendfeedback",
                "language.english", "language.spanish", "language.portuguese"};
        for (String action : results) {
            // Each result action gets a fresh settings screen because it finishes. Language
            // actions also pass the delivered "extra_region" through to the result.
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            deliver(controller, new Intent(ACTION + action).putExtra("extra_region", 4));
            SettingsActivity one = controller.get();
            assertTrue(one.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());
            assertEquals(ACTION + action, shadowOf(one).getResultIntent().getAction());
            if (action.startsWith("language")) {
                assertEquals(4, shadowOf(one).getResultIntent().getIntExtra("extra_region", 0));
            }
        }
    }

    @Test
    public void regionListsItsLanguagePairAndALicenceHidesSubscribe() {
        Context context = RuntimeEnvironment.getApplication();
        // Indexed by region 0 to 7: regions 0 and 7 list no languages, and neighbouring regions
        // share a pair. Each entry's intent names the region it switches to.
        String[][] table = {{}, {"Español 1", "English 2"}, {"Español 1", "English 2"},
                {"Español 3", "Português 4"}, {"Español 3", "Português 4"},
                {"Português 5", "English 6"}, {"Português 5", "English 6"}, {}};
        for (int region = 0; region < table.length; region++) {
            UserPreferencesManager.setLanguage(context, "es", region);
            PreferenceGroup screen = screen(Robolectric.buildActivity(SettingsActivity.class).setup().get());
            PreferenceGroup languages = (PreferenceGroup) screen.findPreference("language");
            List<String> entries = new ArrayList<>();
            for (int i = 0; i < languages.getPreferenceCount(); i++) {
                Preference entry = languages.getPreference(i);
                entries.add(entry.getTitle() + " " + entry.getIntent().getIntExtra("extra_region", 0));
            }
            assertEquals("region " + region, Arrays.asList(table[region]), entries);
        }

        PreferenceGroup subscription = (PreferenceGroup) screen(
                Robolectric.buildActivity(SettingsActivity.class).setup().get()).findPreference("subscription");
        assertNotNull(subscription.findPreference("subscribe"));
        // A pay licence removes "subscribe" from the subscription group but keeps
        // "restore_subscription".
        SubscriptionPreferencesManager.setPayLicense(context, true);
        subscription = (PreferenceGroup) screen(
                Robolectric.buildActivity(SettingsActivity.class).setup().get()).findPreference("subscription");
        assertNull(subscription.findPreference("subscribe"));
        assertNotNull(subscription.findPreference("restore_subscription"));
    }
}
