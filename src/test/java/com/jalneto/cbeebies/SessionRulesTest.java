/*
 * Tests how RestService keeps a media session alive and which episode rows EpisodeAdapter treats
 * as playable. Result records the first response or failure of a call, and await() idles the
 * looper until one arrives; episodes() wraps fetchEpisodes with it for a given session and show.
 * The cases are: a first call with no session registers a guest, a 404 reaches the caller
 * untouched, an empty-bodied error fails without retrying, an expired logged-in session is renewed
 * from the stored user token, and a refused renewal leaves Home on its menu with a dialog.
 */
package com.jalneto.cbeebies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalneto.cbeebies.preferences.SubscriptionPreferencesManager;
import com.jalneto.cbeebies.preferences.UserPreferencesManager;
import com.jalneto.cbeebies.rest.MediaCallback;
import com.jalneto.cbeebies.rest.RestService;
import com.jalneto.cbeebies.rest.model.Episode;
import com.jalneto.cbeebies.rest.model.Show;
import com.jalneto.cbeebies.rest.request.ListEpisodesRequest;
import com.jalneto.cbeebies.rest.response.AuthenticationResponse;
import com.jalneto.cbeebies.rest.response.ListEpisodesResponse;
import com.jalneto.cbeebies.rest.response.ListShowsResponse;
import com.jalneto.cbeebies.ui.activity.HomeActivity;
import com.jalneto.cbeebies.ui.adapter.EpisodeAdapter;
import com.jalneto.cbeebies.ui.fragment.HomeFragment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Session renewal in RestService, and who may play what. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppDriver.server();
        // Spanish in region 1 matches the "es" and "1" fields that episodes() puts in every
        // request.
        UserPreferencesManager.setLanguage(app, "es", 1);
    }

    /** What a media call hands its caller. */
    private static final class Result<T> extends MediaCallback<T> {
        /**
         * Stays null until onResponse runs; a failed call leaves it null and sets `failed`
         * instead.
         */
        Response<T> response;
        boolean failed;

        Result() {
            super(null);
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            this.response = response;
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            failed = true;
        }

        /**
         * The wait ends as soon as either callback has run; returning this lets a caller chain
         * straight into its asserts.
         */
        Result<T> await() {
            AppDriver.idleUntil(() -> response != null || failed);
            return this;
        }
    }

    private String session() {
        // Null until a call has stored a session, which the first test checks before its first
        // request.
        return UserPreferencesManager.getMediaRequest(app).sessionToken;
    }

    private Result<ListEpisodesResponse> episodes(String session, int showId) {
        Result<ListEpisodesResponse> result = new Result<>();
        // Only the session and the show id vary between calls; region and language stay those set
        // in setUp.
        RestService.getInstance().fetchEpisodes(app, new ListEpisodesRequest(session, "1", "es", showId), result);
        return result.await();
    }

    @Test
    public void firstCallRegistersAGuestAndRepeatsItselfWhileA404PassesThrough() {
        // With no session stored, fetchShows must register a guest first and still return all
        // three shows, leaving a session, a user token and the guest flag behind.
        assertNull(session());
        Result<ListShowsResponse> shows = new Result<>();
        RestService.getInstance().fetchShows(app, UserPreferencesManager.getMediaRequest(app), shows);
        shows.await();
        assertEquals(3, shows.response.body().shows.size());
        String session = session();
        assertNotNull(session);
        assertNotNull(UserPreferencesManager.getUserToken(app));
        assertTrue(UserPreferencesManager.isGuestUser(app));

        // Show 999 is unknown: the 404 goes to onResponse, not onFailure, and the session is
        // unchanged, so a 404 does not start a renewal.
        Result<ListEpisodesResponse> unknown = episodes(session, 999);
        assertFalse(unknown.failed);
        assertEquals(404, unknown.response.code());
        assertEquals(session, session());
    }

    @Test
    public void anErrorWithAnEmptyBodyFailsTheCallInsteadOfRenewingTheSession() throws Exception {
        // createCallback is private and is reached through reflection; its Runnable is the retry
        // that a renewal would run, counted here instead.
        Method create = RestService.class.getDeclaredMethod("createCallback", Context.class,
                MediaCallback.class, Runnable.class, Class.class);
        create.setAccessible(true);
        Result<ListShowsResponse> shows = new Result<>();
        // A one-element array lets the lambda increment the count.
        int[] retries = new int[1];
        @SuppressWarnings("unchecked")
        Callback<ListShowsResponse> callback = (Callback<ListShowsResponse>) create.invoke(RestService.getInstance(),
                app, shows, (Runnable) () -> retries[0]++, ListShowsResponse.class);
        // A 502 with an empty body is fed straight into the callback with no real call behind it;
        // the call must fail and the retry count must stay 0.
        callback.onResponse(null, Response.error(502, ResponseBody.create(null, "")));
        AppDriver.idleUntil(() -> shows.failed || retries[0] > 0);
        assertTrue(shows.failed);
        assertEquals(0, retries[0]);
    }

    @Test
    public void anExpiredUserSessionIsRenewedWithTheStoredUserToken() {
        AuthenticationResponse[] login = new AuthenticationResponse[1];
        // onFailure throws, so a failed login fails the test instead of leaving idleUntil waiting.
        RestService.getInstance().logIn(app, "subscriber@example.com", "secret789", new Callback<AuthenticationResponse>() {
            @Override
            public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
                login[0] = response.body();
            }

            @Override
            public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        AppDriver.idleUntil(() -> login[0] != null);
        // The state checked at the end is a non-guest user holding this login's user token.
        UserPreferencesManager.saveAuthentication(app, login[0], false);
        String session = session();
        // Expiring sessions on the server makes the stored session stale, so the next call has to
        // renew it.
        AppDriver.server().expireSessions();

        // The stale session still yields three episodes with receipt status 1; afterwards the
        // session differs and the user token is the login's.
        Result<ListEpisodesResponse> renewed = episodes(session, 1);
        assertEquals(3, renewed.response.body().episodes.size());
        assertEquals(1, renewed.response.body().receiptStatus);
        assertNotEquals(session, session());
        assertEquals(login[0].userToken, UserPreferencesManager.getUserToken(app));
        assertFalse(UserPreferencesManager.isGuestUser(app));
    }

    @Test
    public void aRefusedRenewalPopsTheSectionAndTellsTheUser() {
        // Tokens the test server never issued, so a renewal from this user token is refused.
        AuthenticationResponse gone = new AuthenticationResponse();
        gone.sessionToken = "old-session";
        gone.userToken = "deleted-user";
        UserPreferencesManager.saveAuthentication(app, gone, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Five seconds of clock let Home's delayed startup work run before the shows button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ((HomeFragment) home.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .mMenuView.mShows.performClick();

        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.guest_user_not_authenticated_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // An empty back stack with HomeFragment still shown means the section opened by the tap
        // was popped again.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(home.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof HomeFragment);
    }

    @Test
    public void freeAValidReceiptOrAPromoPinUnlocksAnEpisodeRow() {
        // Rows are free, paid, paid with receipt 1 and paid with receipt 2; expected types 0, 1,
        // 0, 1 mean the free and receipt-1 rows are open and the other two locked.
        List<Episode> episodes = new Gson().fromJson("[{\"billing\":\"Gratuito\"}, {\"billing\":\"Pago\"},"
                + " {\"billing\":\"Pago\"}, {\"billing\":\"Pago\"}]", new TypeToken<List<Episode>>() { }.getType());
        episodes.get(2).setReceiptStatus(1);
        episodes.get(3).setReceiptStatus(2);
        EpisodeAdapter adapter = new EpisodeAdapter(app, episodes, new Show(), null, null, null);
        int[] types = {0, 1, 0, 1};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], adapter.getItemViewType(i));
        }

        // Setting a pin after the adapter exists flips rows 1 and 3 to type 0, so the adapter
        // reads the pin each time it computes a type.
        SubscriptionPreferencesManager.setPromoCodePin(app, "4321");
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(0, adapter.getItemViewType(3));
    }
}
