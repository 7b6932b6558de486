/*
 * Robolectric tests of the games list. Home's Games button loads games from the local server into
 * a grid whose span count, badges, offsets and taps are checked. PlayGameActivity is tested for
 * showing its web view and back button once the page loads, and for reporting play time when it is
 * destroyed. Another test switches away while the background is still decoding, and the last test
 * drives GameAdapter with MediaItemDecoration directly on hand-built games to check unlocking and
 * offsets. Tests that need the server reach it through AppDriver and wait for its answers with
 * idleUntil.
 */
package com.jalneto.cbeebies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalneto.cbeebies.preferences.SubscriptionPreferencesManager;
import com.jalneto.cbeebies.preferences.UserPreferencesManager;
import com.jalneto.cbeebies.rest.model.Game;
import com.jalneto.cbeebies.ui.activity.HomeActivity;
import com.jalneto.cbeebies.ui.activity.PlayGameActivity;
import com.jalneto.cbeebies.ui.adapter.GameAdapter;
import com.jalneto.cbeebies.ui.fragment.GamesFragment;
import com.jalneto.cbeebies.ui.fragment.HomeFragment;
import com.jalneto.cbeebies.ui.fragment.show.ShowsFragment;
import com.jalneto.cbeebies.ui.itemdecoration.MediaItemDecoration;
import com.localytics.android.Localytics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The games list from Home's Games button, and playing a game in the web view. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    private Application app;
    /**
     * Pixel size of episode_divider, the unit from which every expected decoration offset is
     * built.
     */
    private int divider;

    @Before
    public void setUp() {
        // Started before Home sends its first request.
        AppDriver.server();
        app = RuntimeEnvironment.getApplication();
        divider = app.getResources().getDimensionPixelSize(R.dimen.episode_divider);
    }

    /** Home as the region check leaves it for the given language and region, then its Games button. */
    private RecyclerView openGames(HomeActivity[] home, String language, int region) {
        // The stored language and region choose which games the server returns; es with region 1
        // gives three games.
        UserPreferencesManager.setLanguage(app, language, region);
        // home is an array so that the caller also gets the activity back, next to the returned
        // grid.
        home[0] = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Five seconds of looper time let the delayed work posted at launch, such as the region
        // check, run before the menu is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        HomeFragment fragment = (HomeFragment) home[0].getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        fragment.mMenuView.mGames.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = home[0].findViewById(R.id.games);
        // The grid fills only after the server's answer has set an adapter and the rows are laid
        // out.
        AppDriver.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return grid;
    }

    private static int span(RecyclerView grid) {
        // Home sets the count from the number of games: three games give 2 and one game gives 1.
        return ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
    }

    /** The offsets the grid gave the child at the position: left, top, right, bottom. */
    private static List<Integer> offsets(RecyclerView grid, int position) {
        View child = grid.getLayoutManager().findViewByPosition(position);
        RecyclerView.LayoutManager lm = grid.getLayoutManager();
        // The decoration sizes in the order left, top, right, bottom.
        return Arrays.asList(lm.getLeftDecorationWidth(child), lm.getTopDecorationHeight(child),
                lm.getRightDecorationWidth(child), lm.getBottomDecorationHeight(child));
    }

    private static void tap(RecyclerView grid, int position) {
        // Taps the thumbnail, which is the part of the item that takes the click.
        grid.getLayoutManager().findViewByPosition(position).findViewById(R.id.episode_thumb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gamesButtonListsGamesWhereFreeOnesPlayAndTheLockedOneOpensThePaywall() {
        HomeActivity[] home = new HomeActivity[1];
        RecyclerView grid = openGames(home, "es", 1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getItemCount());
        // Three games get two spans.
        assertEquals(2, span(grid));
        // 201 free, 202 free and new, 203 paid.
        View first = grid.getLayoutManager().findViewByPosition(0);
        View second = grid.getLayoutManager().findViewByPosition(1);
        assertEquals(View.VISIBLE, first.findViewById(R.id.episode_free).getVisibility());
        // The first game is free but not new; the second shows the new badge.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.episode_new).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.episode_new).getVisibility());
        // The paid game's layout has no free badge at all, so the lookup finds nothing.
        assertNull(grid.getLayoutManager().findViewByPosition(2).findViewById(R.id.episode_free));
        // The left offset is one divider and the top grows by half a divider per step within the
        // span: position 0 gets 0 and position 1 gets divider/2.
        assertEquals(Arrays.asList(divider, 0, 0, 0), offsets(grid, 0));
        assertEquals(Arrays.asList(divider, divider / 2, 0, 0), offsets(grid, 1));

        // Tapping a free game starts PlayGameActivity with its name, its URL and the landscape
        // flag, which is false for this game.
        tap(grid, 1);
        Intent game = shadowOf(home[0]).getNextStartedActivity();
        assertEquals(PlayGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("Colorear", game.getStringExtra("key_game_name"));
        assertTrue(game.getStringExtra("key_url").endsWith("/games/colorear.html"));
        assertFalse(game.getBooleanExtra("key_landscape", true));

        assertNull(home[0].getSupportFragmentManager().findFragmentByTag("paywall"));
        // The paid game opens the paywall and starts no activity.
        tap(grid, 2);
        View paywall = home[0].getSupportFragmentManager().findFragmentByTag("paywall").getView();
        assertNull(shadowOf(home[0]).getNextStartedActivity());

        // A subscriber logs in from the paywall; the reloaded grid opens the paid game.
        RecyclerView.Adapter<?> before = grid.getAdapter();
        TextView link = paywall.findViewById(R.id.paywall_subscriber);
        Spanned text = (Spanned) link.getText();
        // Fires the subscriber link's span, as a tap on the link does.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        shadowOf(Looper.getMainLooper()).idle();
        View login = home[0].getSupportFragmentManager().findFragmentByTag("authentication").getView();
        ((TextView) login.findViewById(R.id.authentication_email)).setText("subscriber@example.com");
        ((TextView) login.findViewById(R.id.authentication_password)).setText("secret789");
        login.findViewById(R.id.authentication_button).performClick();
        // A login reloads the list with a new adapter; waiting for a different adapter with three
        // children avoids reading the old grid.
        AppDriver.idleUntil(() -> grid.getAdapter() != before && grid.getChildCount() == 3);
        tap(grid, 2);
        // In the subscriber's reloaded grid, the paid game starts without a paywall.
        assertEquals("Memoria", shadowOf(home[0]).getNextStartedActivity().getStringExtra("key_game_name"));
        assertNull(home[0].getSupportFragmentManager().findFragmentByTag("paywall"));

        // The timer button still works from the games screen and opens the timer dialog.
        home[0].findViewById(R.id.media_timer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home[0].getSupportFragmentManager().findFragmentByTag("timer"));
    }

    @Test
    public void aGameShowsBackOnceItsPageHasLoadedAndReportsPlayTimeWhenClosed() {
        // A plain activity acts as the caller, so the intent that start sends can be read back and
        // built.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PlayGameActivity.start(caller, "Rompecabezas", "http://localhost/games/rompecabezas.html", true);
        // Built from the intent that start produced, so the extras arrive as they would on a
        // device.
        ActivityController<PlayGameActivity> controller = Robolectric.buildActivity(PlayGameActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        PlayGameActivity play = controller.get();
        WebView web = play.findViewById(R.id.webViewFragment_webView);
        View progress = play.findViewById(R.id.webViewFragment_progress);
        View back = play.findViewById(R.id.playGameActivity_back);
        assertEquals("http://localhost/games/rompecabezas.html", shadowOf(web).getLastLoadedUrl());
        // Until the page loads, a progress view is shown over an invisible web view, and back
        // stays hidden.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals(View.GONE, back.getVisibility());

        // What the platform does when the page has finished loading.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());

        back.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(play.isFinishing());
        // Cleared just before destroy, so the index found below belongs to the event this destroy
        // reports.
        Localytics.taggedEvents.clear();
        Localytics.taggedEventAttributes.clear();
        controller.pause().stop().destroy();
        // The attribute list runs parallel to the event names, so the same index gives this
        // event's attributes.
        int index = Localytics.taggedEvents.indexOf("Play duration");
        Map<String, String> attributes = Localytics.taggedEventAttributes.get(index);
        assertEquals("Game", attributes.get("Type"));
        assertEquals("Rompecabezas", attributes.get("Name"));

        // A game left before its page has loaded reports no play time.
        PlayGameActivity.start(caller, "Colorear", "http://localhost/games/colorear.html", false);
        // Destroyed without onPageFinished ever being called.
        Robolectric.buildActivity(PlayGameActivity.class, shadowOf(caller).getNextStartedActivity())
                .setup().pause().stop().destroy();
        // The lists have not been cleared since, so the single Play duration entry is the first
        // game's.
        assertEquals(1, Collections.frequency(Localytics.taggedEvents, "Play duration"));
    }

    @Test
    public void switchingFromGamesToShowsBeforeTheBackgroundIsReadyLeavesTheAppRunning() {
        // Spanish in region 1 has games, so the Games button shows a grid.
        UserPreferencesManager.setLanguage(app, "es", 1);
        // A fresh Glide, so the background is decoded and not taken from its memory.
        Glide.tearDown();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ((HomeFragment) home.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .mMenuView.mGames.performClick();
        // Commits the switch to games right away, so the switch to shows follows before the
        // background can finish decoding.
        home.getSupportFragmentManager().executePendingTransactions();
        GamesFragment games = (GamesFragment) home.getSupportFragmentManager().findFragmentById(android.R.id.content);
        games.mMenuView.mShows.performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        // A second of idling lets the background decode finish after GamesFragment has gone; the
        // app must come through it with ShowsFragment in place.
        long decoded = System.currentTimeMillis() + 1000;
        AppDriver.idleUntil(() -> System.currentTimeMillis() > decoded);
        assertTrue(home.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ShowsFragment);
    }

    @Test
    public void oneGameGetsOneRowAndAReloadKeepsTheOffsets() {
        HomeActivity[] home = new HomeActivity[1];
        // Region 2 in English has the one game 204.
        RecyclerView grid = openGames(home, "en", 2);
        assertEquals(1, grid.getAdapter().getItemCount());
        // One game gets a single span.
        assertEquals(1, span(grid));

        // A login from the paywall reloads the list.
        RecyclerView.Adapter<?> before = grid.getAdapter();
        // Calling onAuthenticated directly reloads the list in the same way a paywall login does.
        home[0].onAuthenticated();
        AppDriver.idleUntil(() -> grid.getAdapter() != before && grid.getChildCount() > 0);
        // The new adapter's only item gets one divider on the left and no other offset.
        assertEquals(Arrays.asList(divider, 0, 0, 0), offsets(grid, 0));
    }

    @Test
    public void freeReceiptedOrPinnedGamesAreUnlockedAndDecorationTopsStepWithinSpans() {
        Gson gson = new Gson();
        List<Game> games = new ArrayList<>();
        for (String billing : new String[]{"Gratuito", "Pago", "Pago", "Gratuito", "Pago", "Pago"}) {
            // Six games whose pk equals their index, with the billing values in the order listed:
            // Gratuito for free, Pago for paid.
            games.add(gson.fromJson("{\"pk\":" + games.size() + ",\"billing\":\"" + billing + "\"}", Game.class));
        }
        // Receipt status 1 unlocks a paid game but status 2 does not, as the view types below
        // show.
        games.get(2).setReceiptStatus(1);
        games.get(5).setReceiptStatus(2);
        List<Game> selected = new ArrayList<>();
        // A one-element array, so the locked-tap lambda can count.
        int[] lockedClicks = {0};
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Themed with AppTheme, so the adapter's layouts inflate with the app's attributes.
        ContextThemeWrapper context = new ContextThemeWrapper(host, R.style.AppTheme);
        RecyclerView grid = new RecyclerView(context);
        // Attached, so the taps' debounce is lifted again as on a device.
        host.setContentView(grid);
        // Three spans in a horizontal grid, matching the span count given to the decoration.
        grid.setLayoutManager(new GridLayoutManager(context, 3, LinearLayoutManager.HORIZONTAL, false));
        grid.addItemDecoration(new MediaItemDecoration(context, 3));
        // Unlocked taps pass their Game to the first callback; locked taps run the second.
        GameAdapter adapter = new GameAdapter(context, games, selected::add, () -> lockedClicks[0]++);
        grid.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        // With three spans the top steps 0, divider/2, divider and starts again at 0 from position
        // 3.
        int[] tops = {0, divider / 2, divider, 0, divider / 2, divider};
        for (int i = 0; i < games.size(); i++) {
            assertEquals(Arrays.asList(divider, tops[i], 0, 0), offsets(grid, i));
        }
        int[] types = new int[games.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = adapter.getItemViewType(i);
        }
        // Type 0 is unlocked and 1 locked: the free games 0 and 3 and the receipted game 2 are
        // unlocked, while paid games 1 and 4 and game 5, with receipt 2, stay locked.
        assertEquals("[0, 1, 0, 0, 1, 1]", Arrays.toString(types));

        // A locked tap runs the locked callback and selects nothing.
        tap(grid, 1);
        assertEquals(1, lockedClicks[0]);
        assertTrue(selected.isEmpty());

        // A promo-code pin unlocks paid games; access is checked again on the tap.
        SubscriptionPreferencesManager.setPromoCodePin(app, "4321");
        assertEquals(0, adapter.getItemViewType(4));
        // Rebinding draws game 4 as unlocked while the pin is set.
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // The pin is removed before the tap, so the item looks unlocked but the tap finds no
        // access.
        SubscriptionPreferencesManager.clearPromoCode(app);
        tap(grid, 4);
        // That tap shows a Paid! toast instead of selecting the game or counting a locked click.
        assertEquals("Paid!", ShadowToast.getTextOfLatestToast());
        assertTrue(selected.isEmpty());
        // Game 2's receipt status 1 lets its tap through to the selection callback.
        tap(grid, 2);
        assertEquals(Arrays.asList(games.get(2)), selected);
        assertEquals(1, lockedClicks[0]);
    }
}
