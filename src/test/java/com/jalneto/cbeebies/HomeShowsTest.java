/*
 * Robolectric tests that drive HomeActivity through its menu, the shows carousel and a show's
 * episodes list, checking animations, music, taps and the fragments that end up in the content
 * container. Time moves only through the main looper clock, advanced in 16 ms steps by idle or
 * until a condition holds by AppDriver.idleUntil. Every test starts from setUp, with the server
 * object obtained, touch mode on and Spanish in region 1, and tearDown stops the music. Several
 * tests hold the lock of AppDriver.server() to keep its answers back while taps or a recreate
 * happen, then check the app settles on the expected screen.
 */
package com.jalneto.cbeebies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalneto.cbeebies.player.PlayEpisodeData;
import com.jalneto.cbeebies.preferences.UserPreferencesManager;
import com.jalneto.cbeebies.rest.RestService;
import com.jalneto.cbeebies.rest.response.AuthenticationResponse;
import com.jalneto.cbeebies.ui.activity.HomeActivity;
import com.jalneto.cbeebies.ui.activity.LiveStreamActivity;
import com.jalneto.cbeebies.ui.activity.player.PlayEpisodeActivity;
import com.jalneto.cbeebies.ui.fragment.GamesFragment;
import com.jalneto.cbeebies.ui.fragment.HomeFragment;
import com.jalneto.cbeebies.ui.fragment.show.EpisodesFragment;
import com.jalneto.cbeebies.ui.fragment.show.ShowsFragment;
import com.jalneto.cbeebies.ui.view.BaseMenuView;
import com.jalneto.cbeebies.utils.MusicUtils;
import com.localytics.android.Localytics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Home, the shows carousel and the episodes of a show, in region 1 / "es". */
@RunWith(RobolectricTestRunner.class)
public class HomeShowsTest {

    /**
     * Application context shared by setUp and the tests' preference reads and writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Called before any activity is built; the same call later supplies the object the tests
        // lock on.
        AppDriver.server();
        // A phone is in touch mode, so no row takes the focus (and scrolls to it) by itself.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Set before each test so every HomeActivity built here starts with language "es" and
        // region 1.
        UserPreferencesManager.setLanguage(app, "es", 1);
    }

    @After
    public void tearDown() {
        // The music is controlled through a static MusicUtils, so it is stopped here to keep it
        // from carrying over into the next test.
        MusicUtils.stop();
    }

    /** Lets the time pass frame by frame. */
    private static void idle(long millis) {
        // Runs whole 16 ms steps until at least millis have passed, rounding up: idle(100) runs 7
        // steps, 112 ms, and idle(0) runs none.
        for (long t = 0; t < millis; t += 16) {
            // With the Choreographer paused, frames and animations advance only as this clock
            // moves.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static Fragment current(HomeActivity home) {
        // The fragment in the content container is the screen currently on display.
        return home.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static View button(View homeButton) {
        // Each menu entry holds an inner home_button view, and that view is the one whose scale is
        // animated; enabled state is read from the outer entry.
        return homeButton.findViewById(R.id.home_button);
    }

    @Test
    public void homeScalesInItsMenuPlaysMusicAndOpensTheSections() {
        // Registers a 60 s duration and no preparation delay for the raw music resource, so the
        // shadow player can prepare that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
                + "/" + R.raw.music), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created during the test, so the check below can require
        // exactly one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // Frames come with the clock, so the scale-in can be watched step by step.
        ShadowChoreographer.setPaused(true);
        // setup() takes the activity through create, start and resume, so the menu scale-in is
        // queued but no frame has run yet.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        BaseMenuView menu = ((HomeFragment) current(home)).mMenuView;
        View[] buttons = {menu.mShows, menu.mGames, menu.mLiveStream, menu.mSettings};
        assertEquals(0f, button(menu.mShows).getScaleX(), 0.01f);
        // After 1.3 s Shows is fully scaled while Games is still at 0, so the buttons grow one
        // after another, and Shows stays disabled meanwhile.
        idle(1300);
        assertEquals(1f, button(menu.mShows).getScaleX(), 0.01f);
        assertEquals(0f, button(menu.mGames).getScaleX(), 0.01f);
        assertFalse(menu.mShows.isEnabled());
        // By 4.6 s in total all four buttons are full size and enabled.
        idle(3300);
        for (View b : buttons) {
            assertEquals(1f, button(b).getScaleX(), 0.01f);
            assertTrue(b.isEnabled());
        }
        // The background image is set later than the menu, so the test waits for it.
        AppDriver.idleUntil(() -> ((ImageView) home.findViewById(R.id.home_background)).getDrawable() != null);

        assertEquals(1, players.size());
        MediaPlayer music = players.get(0);
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        // Pause and stop must pause the music and restart/start/resume must play it again, with no
        // second player created.
        controller.pause().stop();
        assertFalse(music.isPlaying());
        controller.restart().start().resume();
        assertTrue(music.isPlaying());

        // Live stream starts LiveStreamActivity for a result with request code 822, while Games
        // swaps a fragment into the same container.
        menu.mLiveStream.performClick();
        ShadowActivity.IntentForResult live = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LiveStreamActivity.class.getName(), live.intent.getComponent().getClassName());
        assertEquals(822, live.requestCode);
        menu.mGames.performClick();
        idle(100);
        assertTrue(current(home) instanceof GamesFragment);

        controller.pause().stop().destroy();
        // Destroying the activity must release the player, which puts the shadow in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void signUpPromptOnlyOnceADayHasPassed() {
        // 23 hours ago (23 × 3,600,000 ms) is not enough for the authentication prompt, while 25
        // hours is, so the threshold lies between them.
        UserPreferencesManager.setSignUpNeededTime(app, System.currentTimeMillis() - 23 * 3_600_000L);
        HomeActivity early = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(early.getSupportFragmentManager().findFragmentByTag("authentication"));

        UserPreferencesManager.setSignUpNeededTime(app, System.currentTimeMillis() - 25 * 3_600_000L);
        HomeActivity due = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(due.getSupportFragmentManager().findFragmentByTag("authentication"));
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A holder exists only once the list has laid out and bound that position, which may take
        // several frames after data arrives.
        AppDriver.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Opens Shows from Home and waits for the carousel (a guest is registered on the way). */
    private static RecyclerView openShows(HomeActivity home) {
        // 4.5 s covers the menu scale-in seen above, after which the Shows button is enabled.
        idle(4500);
        ((HomeFragment) current(home)).mMenuView.mShows.performClick();
        idle(100);
        RecyclerView shows = current(home).getView().findViewById(R.id.shows);
        // The carousel becomes visible only after its data has arrived, so later reads of its rows
        // see loaded items.
        AppDriver.idleUntil(() -> shows.getVisibility() == View.VISIBLE);
        idle(100);
        return shows;
    }

    @Test
    public void showsCarouselSelectsOnFirstTapAndOpensEpisodesOnSecond() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView shows = openShows(home);
        assertTrue(current(home) instanceof ShowsFragment);
        assertFalse(((ShowsFragment) current(home)).mMenuView.mShows.isEnabled());
        // Opening Shows has registered a guest with a session token.
        assertTrue(UserPreferencesManager.isGuestUser(home));
        assertNotNull(UserPreferencesManager.getMediaRequest(home).sessionToken);
        assertEquals(3, shows.getAdapter().getItemCount());
        // The carousel starts on the shows_offset item, centred and selected.
        View centre = row(shows, 2).itemView;
        // Position 2 is activated and its centre lies within 1 px of the list's centre.
        assertTrue(centre.isActivated());
        assertEquals(shows.getWidth() / 2f, (centre.getLeft() + centre.getRight()) / 2f, 1f);

        // A first tap on an unselected row only moves the selection and centres it, and the screen
        // stays on ShowsFragment.
        row(shows, 1).itemView.performClick();
        idle(2000);
        assertTrue(row(shows, 1).itemView.isActivated());
        assertFalse(row(shows, 2).itemView.isActivated());
        assertTrue(current(home) instanceof ShowsFragment);

        // A swipe that stops between two shows settles on the nearer one, which becomes selected.
        shows.smoothScrollBy(-150, 0);
        idle(2000);
        View first = row(shows, 0).itemView;
        assertTrue(first.isActivated());
        assertEquals(shows.getWidth() / 2f, (first.getLeft() + first.getRight()) / 2f, 1f);

        // A tap on the already selected row opens its episodes, and the screen background takes
        // that show's colour.
        first.performClick();
        idle(500);
        EpisodesFragment episodes = (EpisodesFragment) current(home);
        assertEquals(0xFF2E86DE, ((ColorDrawable) episodes.getView().getBackground()).getColor());
    }

    @Test
    public void episodesPlayUnlockedRowsLockedOnesOpenThePaywall() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView shows = openShows(home);
        // Two taps on row 1 with time between them, the first to select and the second to open the
        // episodes.
        row(shows, 1).itemView.performClick();
        idle(2000);
        row(shows, 1).itemView.performClick();
        idle(500);
        EpisodesFragment fragment = (EpisodesFragment) current(home);
        RecyclerView episodes = fragment.getView().findViewById(R.id.episodes_list);
        // The adapter is attached only after the episodes arrive.
        AppDriver.idleUntil(() -> episodes.getAdapter() != null);

        // A guest: the free episode plays from its place in the list, the paid ones are locked.
        assertEquals(3, episodes.getAdapter().getItemCount());
        // View type 0 is a playable row and 1 a locked one; for the guest only the first row is
        // playable.
        assertEquals(0, episodes.getAdapter().getItemViewType(0));
        assertEquals(1, episodes.getAdapter().getItemViewType(1));
        assertEquals(1, episodes.getAdapter().getItemViewType(2));
        View free = row(episodes, 0).itemView;
        assertEquals(View.VISIBLE, free.findViewById(R.id.episode_free).getVisibility());
        assertEquals(View.INVISIBLE, free.findViewById(R.id.episode_new).getVisibility());
        // Tapping a playable thumbnail starts PlayEpisodeActivity with the whole list and the
        // tapped row's index, here 0.
        free.findViewById(R.id.episode_thumb).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayEpisodeActivity.class.getName(), play.getComponent().getClassName());
        PlayEpisodeData data = (PlayEpisodeData) play.getSerializableExtra("key_play_episode_data");
        assertEquals("Granja Feliz", data.title);
        assertTrue(data.imageUrl.endsWith("/img/show2_bg_10ac84.png"));
        assertEquals(Integer.valueOf(0xFF10AC84), data.backgroundColor);
        assertEquals(3, data.episodes.size());
        assertEquals(0, data.startIndex);
        assertEquals(104, data.episodes.get(0).id);
        assertFalse(data.greenTheme);

        idle(100);
        // Tapping a locked row opens the paywall dialog and starts no activity.
        row(episodes, 1).itemView.findViewById(R.id.episode_thumb).performClick();
        idle(100);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("paywall"));
        assertNull(shadowOf(home).getNextStartedActivity());

        // A subscribed parent logs in: every row plays, the new one shows its badge.
        List<AuthenticationResponse> login = new ArrayList<>();
        // Logs in through RestService; a failed call fails the test by throwing from the callback.
        RestService.getInstance().logIn(home, "subscriber@example.com", "secret789", new Callback<AuthenticationResponse>() {
            @Override
            public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
                login.add(response.body());
            }

            @Override
            public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        // The callback runs on the main looper, so the login answer is available only after
        // idling.
        AppDriver.idleUntil(() -> !login.isEmpty());
        UserPreferencesManager.saveAuthentication(home, login.get(0), false);
        // Saving the authentication and then notifying Home makes the episodes list reload; row 2
        // turning playable marks the reload as done.
        home.onAuthenticated();
        AppDriver.idleUntil(() -> episodes.getAdapter().getItemViewType(2) == 0);
        // After the reload the list still has exactly one item decoration, not one more per load.
        assertEquals(1, episodes.getItemDecorationCount());
        View fresh = row(episodes, 2).itemView;
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.episode_new).getVisibility());
        assertEquals(View.INVISIBLE, fresh.findViewById(R.id.episode_free).getVisibility());
        idle(100);
        fresh.findViewById(R.id.episode_thumb).performClick();
        data = (PlayEpisodeData) shadowOf(home).getNextStartedActivity().getSerializableExtra("key_play_episode_data");
        // The start index follows the tapped row, so the player begins at the third episode, id
        // 106.
        assertEquals(2, data.startIndex);
        assertEquals(106, data.episodes.get(2).id);

        idle(100);
        // The timer button opens the "timer" dialog, and the back button returns to ShowsFragment.
        fragment.getView().findViewById(R.id.episodes_timer).performClick();
        idle(100);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("timer"));
        idle(100);
        fragment.getView().findViewById(R.id.episodes_back).performClick();
        idle(500);
        assertTrue(current(home) instanceof ShowsFragment);
    }

    /** A tap as a person makes it: only a view on the screen takes it. */
    private static void tap(View view) {
        // isShown is false when the view or any ancestor is hidden or detached, so a tap on a view
        // not yet on screen does nothing, but time still passes.
        if (view.isShown()) {
            view.performClick();
        }
        idle(100);
    }

    @Test
    public void menuThenGamesWhileTheShowPicturesLoadLeavesTheAppRunning() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(4500);
        View menu;
        View list;
        View games;
        // Holding the server stand-in's lock keeps its answers back while the person taps.
        synchronized (AppDriver.server()) {
            ((HomeFragment) current(home)).mMenuView.mShows.performClick();
            idle(100);
            ShowsFragment shows = (ShowsFragment) current(home);
            menu = shows.getView().findViewById(R.id.open_section);
            list = shows.getView().findViewById(R.id.shows);
            games = shows.mMenuView.mGames;
            tap(menu);
            tap(games);
        }
        // Once the lock is released the list appears, and the same views must still work.
        AppDriver.idleUntil(list::isShown);
        // The menu slides down from above its place, frame by frame.
        View sectionMenu = ((ShowsFragment) current(home)).mMenuView;
        // Pausing frames lets the menu's slide-in be seen before it completes.
        ShadowChoreographer.setPaused(true);
        tap(menu);
        // Right after the tap the menu sits above its place, and after 500 ms it is exactly at 0.
        assertTrue(sectionMenu.getTranslationY() < 0);
        idle(500);
        assertEquals(0f, sectionMenu.getTranslationY(), 0f);
        tap(games);
        assertTrue(current(home) instanceof GamesFragment);
    }

    @Test
    public void backWhileTheEpisodesLoadLeavesTheAppRunning() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView shows = openShows(home);
        row(shows, 1).itemView.performClick();
        idle(2000);
        View back;
        View list;
        // Back is tapped while the episodes request is held; since tap clicks only shown views,
        // that tap may not register.
        synchronized (AppDriver.server()) {
            row(shows, 1).itemView.performClick();
            idle(500);
            back = current(home).getView().findViewById(R.id.episodes_back);
            list = current(home).getView().findViewById(R.id.episodes_list);
            tap(back);
        }
        // Once the list shows, one more back tap must return to ShowsFragment.
        AppDriver.idleUntil(list::isShown);
        tap(back);
        assertTrue(current(home) instanceof ShowsFragment);
    }

    @Test
    public void aHomeRecreatedWhileTheShowsAndEpisodesLoadDropsTheOldScreensAnswers() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(4500);
        // The activity is recreated while the shows request is held, and then again while the
        // episodes request is held; the rebuilt screens must load and show their own data.
        synchronized (AppDriver.server()) {
            ((HomeFragment) current(controller.get())).mMenuView.mShows.performClick();
            idle(100);
            controller.recreate();
        }
        RecyclerView shows = current(controller.get()).getView().findViewById(R.id.shows);
        AppDriver.idleUntil(shows::isShown);
        row(shows, 1).itemView.performClick();
        idle(2000);
        synchronized (AppDriver.server()) {
            row(shows, 1).itemView.performClick();
            idle(500);
            controller.recreate();
        }
        RecyclerView episodes = current(controller.get()).getView().findViewById(R.id.episodes_list);
        AppDriver.idleUntil(episodes::isShown);
        // The recreated episodes screen lists all 3 episodes of the show.
        assertEquals(3, episodes.getAdapter().getItemCount());
    }

    @Test
    public void anEpisodesScreenWithoutAShowClosesWithoutReportingIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // An EpisodesFragment built with no show is pushed onto the back stack to test closing it.
        home.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new EpisodesFragment()).addToBackStack(null).commit();
        idle(100);
        // Cleared so the check below sees only events from this back press.
        Localytics.taggedEvents.clear();
        home.onBackButtonClick();
        idle(500);
        assertTrue(current(home) instanceof HomeFragment);
        // Closing returns to Home and must not tag the episode listing as closed.
        assertFalse(Localytics.taggedEvents.contains("Closed episode listing"));
    }
}
