/*
 * These tests drive the Home screen, PlayEpisodeActivity and LiveStreamActivity under Robolectric,
 * moving the main looper's clock forward so episodes play to their end without real waiting. Most
 * tests open show 1 on Home and tap an episode row. They then follow the started intent to the
 * player and wait for its shutter to hide before checking controls, Localytics events and stored
 * preferences. Localytics' recorded event and attribute lists are shared static state, cleared in
 * setUp, and progressReports reads them in pairs by index. Tests that need a paying user call
 * logInSubscriber first; the others run as a guest, which the paywall and receipt-less live-stream
 * cases rely on.
 */
package com.jalneto.cbeebies.ui.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.gson.Gson;
import com.jalneto.cbeebies.AppDriver;
import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.player.PlayEpisodeData;
import com.jalneto.cbeebies.preferences.UserPreferencesManager;
import com.jalneto.cbeebies.rest.RestService;
import com.jalneto.cbeebies.rest.model.Episode;
import com.jalneto.cbeebies.rest.model.Show;
import com.jalneto.cbeebies.rest.response.AuthenticationResponse;
import com.jalneto.cbeebies.ui.activity.HomeActivity;
import com.jalneto.cbeebies.ui.activity.LiveStreamActivity;
import com.jalneto.cbeebies.ui.dialog.TimerDialogFragment;
import com.jalneto.cbeebies.ui.fragment.HomeFragment;
import com.jalneto.cbeebies.utils.AnalyticsUtils;
import com.localytics.android.Localytics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Playing a show's episodes (first free, the others paid), casting them, the live stream. */
@RunWith(RobolectricTestRunner.class)
public class PlayEpisodeTest {

    /**
     * This is the Robolectric application, used by the preference calls and system-service lookups
     * below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppDriver.server();
        // Both lists are cleared together so they stay aligned, since an event name and its
        // attributes are paired by their shared index.
        Localytics.taggedEvents.clear();
        Localytics.taggedEventAttributes.clear();
        AnalyticsUtils.stopListening();
        // Region 1 in Spanish, as the sponsors screen stores it for this address.
        UserPreferencesManager.setLanguage(app, "es", 1);
    }

    /** Logs the subscribed parent in, as the login dialog does. */
    private void logInSubscriber() {
        // A one-element array lets the anonymous callback pass its result out, because a captured
        // local must be effectively final.
        AuthenticationResponse[] answer = new AuthenticationResponse[1];
        RestService.getInstance().logIn(app, "subscriber@example.com", "secret789", new Callback<AuthenticationResponse>() {
            @Override
            public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
                answer[0] = response.body();
            }

            @Override
            public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        // The login answer arrives through the looper, so it is run until a body is set. A failed
        // call throws the AssertionError from onFailure instead.
        AppDriver.idleUntil(() -> answer[0] != null);
        // The save comes after the wait, so it is never handed a null answer.
        UserPreferencesManager.saveAuthentication(app, answer[0], false);
    }

    private static void idle(long millis) {
        // This moves the main looper's clock forward and runs each task that falls due. Values
        // such as 425_000 play a whole episode at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitUntilReady(PlayEpisodeActivity player) {
        // Readiness is judged by the shutter becoming GONE. Tests wait again after each change of
        // episode, because the next one loads afresh.
        AppDriver.idleUntil(() -> player.mShutter.getVisibility() == View.GONE);
    }

    /** Opens show 1's episodes on Home and taps the row at the given index. */
    private static HomeActivity tapEpisode(int index) {
        // setup() takes Home through create, start and resume.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Show show = new Show();
        show.id = 1;
        show.name = "Los Exploradores";
        show.background = Color.BLUE;
        home.onShowClick(0, show, true);
        // The episode list is filled from the server, so the row's holder is polled until the
        // RecyclerView has bound it.
        AppDriver.idleUntil(() -> holder(home, index) != null);
        click(holder(home, index).itemView.findViewById(R.id.episode_thumb));
        return home;
    }

    /** A tap; ButterKnife's debouncing takes clicks again once the main looper has run. */
    private static void click(View view) {
        view.performClick();
        idle(10);
    }

    private static RecyclerView.ViewHolder holder(HomeActivity home, int index) {
        // Each poll moves the clock 20 ms forward, so loading and layout can progress between
        // checks.
        idle(20);
        RecyclerView list = home.findViewById(R.id.episodes_list);
        // This gives null both before the list view exists and before the row at this index is
        // laid out, which keeps the poll in tapEpisode going.
        return list == null ? null : list.findViewHolderForAdapterPosition(index);
    }

    private static PlayEpisodeActivity playFrom(int index) {
        // AppDriver.follow is handed Home after the tap, and the assert fails the test if it
        // yields no player.
        PlayEpisodeActivity player = AppDriver.follow(tapEpisode(index));
        assertNotNull(player);
        waitUntilReady(player);
        return player;
    }

    private static List<Map<String, String>> progressReports() {
        List<Map<String, String>> reports = new ArrayList<>();
        // The two lists are walked side by side, so each matching event name picks the attribute
        // map at the same index.
        for (int i = 0; i < Localytics.taggedEvents.size(); i++) {
            if (Localytics.taggedEvents.get(i).equals("Video progress")) {
                reports.add(Localytics.taggedEventAttributes.get(i));
            }
        }
        return reports;
    }

    @Test
    public void playsFromTheTappedEpisodeOnAndClosesAfterTheLast() {
        logInSubscriber();
        // As a subscriber, tapping row 1 starts there. The queue then runs on from it, so rows 1
        // and 2 play and row 2 is the last.
        PlayEpisodeActivity player = playFrom(1);
        assertEquals(View.GONE, player.mBackground.getVisibility());
        assertEquals(View.GONE, player.mProgress.getVisibility());
        assertTrue(player.controller.isShowing());
        // The playlist has the length that the data gives each episode: 425 s, then 380 s.
        assertEquals(425_000, player.controller.getMediaPlayer().getDuration());
        // duration is kept in seconds, while the media player reports milliseconds, so 425 000 ms
        // gives 425.
        assertEquals(425, player.duration);
        assertTrue(player.controller.findViewById(R.id.video_controller_next).isEnabled());

        // Idling exactly the first episode's length plays it to its end. That sends one report at
        // 100% and moves on to the next episode.
        idle(425_000);
        List<Map<String, String>> reports = progressReports();
        assertEquals(1, reports.size());
        assertEquals("El río escondido", reports.get(0).get("Episode"));
        assertEquals("100%", reports.get(0).get("Progress"));
        assertEquals("425", reports.get(0).get("Duration"));
        waitUntilReady(player);
        assertEquals(380, player.duration);
        assertFalse(player.isFinishing());
        // The last of the list: no next episode.
        assertFalse(player.controller.findViewById(R.id.video_controller_next).isEnabled());
        assertTrue(player.controller.findViewById(R.id.video_controller_previous).isEnabled());

        // When the last episode ends, the player finishes rather than stopping on it.
        idle(380_000);
        assertTrue(player.isFinishing());
    }

    @Test
    public void nextOntoALockedEpisodeClosesThePlayer() {
        // A guest: episode 0 is free, 1 and 2 are behind the paywall.
        PlayEpisodeActivity player = playFrom(0);
        // Row 0 has no episode before it, so previous is disabled.
        assertFalse(player.controller.findViewById(R.id.video_controller_previous).isEnabled());
        View next = player.controller.findViewById(R.id.video_controller_next);
        assertTrue(next.isEnabled());
        next.performClick();
        // The player finishes within the click itself, with no looper run, and it tags the paywall
        // event, because the guest cannot play row 1.
        assertTrue(player.isFinishing());
        assertTrue(Localytics.taggedEvents.contains("Confronted with the Paywall"));
    }

    @Test
    public void lockTimerPreviousAndBack() {
        logInSubscriber();
        // Here the started intent is taken by hand and the player is built through an
        // ActivityController, so halfAndBack can drive pause, stop and destroy later.
        Intent tapped = shadowOf(tapEpisode(2)).getNextStartedActivity();
        ActivityController<PlayEpisodeActivity> screen = Robolectric.buildActivity(PlayEpisodeActivity.class, tapped).setup();
        PlayEpisodeActivity player = screen.get();
        waitUntilReady(player);
        // Locking hides the back, timer and cast buttons and the controller, leaving only the lock
        // button to undo it.
        click(player.mLock);
        assertEquals(View.INVISIBLE, player.mBack.getVisibility());
        assertEquals(View.INVISIBLE, player.mTimer.getVisibility());
        assertEquals(View.INVISIBLE, player.mCast.getVisibility());
        assertEquals(View.VISIBLE, player.mLock.getVisibility());
        assertFalse(player.controller.isShowing());
        // While the screen is locked, back is ignored and the player keeps running.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        click(player.mLock);
        assertEquals(View.VISIBLE, player.mBack.getVisibility());

        // The timer button adds a fragment tagged timer. The extra idle lets that fragment
        // transaction commit before the lookup.
        click(player.mTimer);
        idle(10);
        TimerDialogFragment timer = (TimerDialogFragment) player.getSupportFragmentManager().findFragmentByTag("timer");
        assertNotNull(timer);
        timer.dismiss();
        idle(10);

        // From row 2, previous loads row 1, El río escondido, whose 425 s length halfAndBack
        // relies on.
        player.controller.findViewById(R.id.video_controller_previous).performClick();
        waitUntilReady(player);
        halfAndBack(screen);
        // There is only one report, the one sent on leaving, so neither the lock, the timer nor
        // the previous press sent any progress.
        List<Map<String, String>> reports = progressReports();
        assertEquals(1, reports.size());
        assertEquals("El río escondido", reports.get(0).get("Episode"));
        // 215 s of 425 s is about 50.6%, and it is reported as 50%.
        assertEquals("50%", reports.get(0).get("Progress"));

        // Watched again in a new player, the episode reports its progress again.
        ActivityController<PlayEpisodeActivity> again = Robolectric.buildActivity(PlayEpisodeActivity.class,
                shadowOf(tapEpisode(1)).getNextStartedActivity()).setup();
        waitUntilReady(again.get());
        halfAndBack(again);
        assertEquals(2, progressReports().size());
        // A fresh player sends a report with the same attributes, so sending one earlier doesn't
        // stop a later player from reporting again.
        assertEquals(reports.get(0), progressReports().get(1));
    }

    /** Plays a little over half of the 425 s episode, then leaves with the back button. */
    private static void halfAndBack(ActivityController<PlayEpisodeActivity> screen) {
        idle(215_000);
        // Back finishes the activity at once, but the progress report only arrives as it is torn
        // down.
        click(screen.get().mBack);
        assertTrue(screen.get().isFinishing());
        // Leaving on purpose reports how far the episode now playing got.
        int before = progressReports().size();
        // Robolectric doesn't move a finishing activity through its lifecycle, so pause, stop and
        // destroy are run by hand, and exactly one report must appear across them.
        screen.pause().stop().destroy();
        assertEquals(before + 1, progressReports().size());
    }

    @Test
    public void castingSendsTheQueueFromTheCurrentEpisodeAndEndingItCloses() {
        logInSubscriber();
        PlayEpisodeActivity player = playFrom(0);
        // Next moves playback from row 0 to row 1 before casting starts.
        player.controller.findViewById(R.id.video_controller_next).performClick();
        waitUntilReady(player);

        // After the cast click and one short looper run, the cast session exists and its status
        // already holds the loaded queue.
        click(player.mCast);
        MediaStatus status = CastContext.getSharedInstance(player).getSessionManager().getCurrentCastSession()
                .getRemoteMediaClient().getMediaStatus();
        // The cast click paused the local player; the device plays the queue.
        assertFalse(player.controller.getMediaPlayer().isPlaying());
        assertFalse(player.controller.isShowing());
        List<MediaQueueItem> queue = status.getQueueItems();
        // The queue has two items, the current episode and the one after it; the episode played
        // before is left out.
        assertEquals(2, queue.size());
        MediaMetadata first = queue.get(0).getMedia().getMetadata();
        assertEquals("Los Exploradores", first.getString(MediaMetadata.KEY_TITLE));
        assertEquals("El río escondido", first.getString(MediaMetadata.KEY_SUBTITLE));
        assertTrue(first.getImages().get(0).getUrl().toString().endsWith("/img/ep102_avatar_c8d6e5.png"));
        assertTrue(queue.get(0).getMedia().getContentId().endsWith("/hls/ep102.m3u8"));
        assertTrue(queue.get(1).getMedia().getContentId().endsWith("/hls/ep103.m3u8"));
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, status.getPlayerState());
        assertFalse(player.isFinishing());

        // A second cast click ends the session, and ending it closes the player instead of going
        // back to local playback.
        click(player.mCast);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aPlayerErrorHandsTheSameDataToThePlatformPlayer() throws Exception {
        // The episode URLs point at the test server's port, so the player's requests reach it.
        String base = "http://127.0.0.1:" + AppDriver.server().port();
        Gson gson = new Gson();
        // Gson fills these episodes from the server's field names. The first one points at a .ts
        // file, which makes the player fail on its first item.
        List<Episode> episodes = Arrays.asList(
                gson.fromJson("{\"nome\":\"Roto\",\"billing\":\"Gratuito\",\"cdn\":\"" + base + "/hls/broken.ts\"}", Episode.class),
                gson.fromJson("{\"nome\":\"Dos\",\"billing\":\"Gratuito\",\"cdn\":\"" + base + "/hls/two.m3u8\"}", Episode.class),
                gson.fromJson("{\"nome\":\"Tres\",\"billing\":\"Pago\",\"cdn\":\"" + base + "/hls/three.m3u8\"}", Episode.class));
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        PlayEpisodeActivity.start(launcher, new PlayEpisodeData("Show", null, Color.BLUE, episodes, 0, false));
        PlayEpisodeActivity player = AppDriver.follow(launcher);
        // The player error finishes this activity, and what it started next is the fallback
        // followed below.
        AppDriver.idleUntil(player::isFinishing);

        PlayEpisodeSdk15Activity fallback = AppDriver.follow(player);
        assertNotNull(fallback);
        // The fallback receives the same title, list and start index, so it begins again on the
        // broken URL.
        assertEquals("Show", fallback.episodeData.title);
        assertEquals(3, fallback.episodeData.episodes.size());
        assertEquals(0, fallback.episodeData.startIndex);
        VideoView video = fallback.mVideoView;
        assertEquals(base + "/hls/broken.ts", shadowOf(video).getVideoURIString());

        // The VideoView shadow prepares no media, so a shadow MediaPlayer with 6000 ms of media
        // and no preparation delay is prepared by hand and passed to the view's listeners.
        MediaPlayer mediaPlayer = new MediaPlayer();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/hls/broken.ts"), new ShadowMediaPlayer.MediaInfo(6000, 0));
        mediaPlayer.setDataSource(base + "/hls/broken.ts");
        mediaPlayer.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(mediaPlayer);
        assertEquals(View.GONE, fallback.mShutter.getVisibility());
        assertTrue(fallback.controller.isShowing());
        // 6000 ms gives a duration of 6 s.
        assertEquals(6, fallback.duration);

        // Completing the first item loads the second URL instead of finishing the fallback.
        shadowOf(video).getOnCompletionListener().onCompletion(mediaPlayer);
        assertEquals(base + "/hls/two.m3u8", shadowOf(video).getVideoURIString());
        assertFalse(fallback.isFinishing());
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Five seconds of looper time pass before the menu is used.
        idle(5000);
        return home;
    }

    private static LiveStreamActivity openLiveStream(HomeActivity home) {
        // HomeFragment sits in android.R.id.content, the activity's root container.
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.mMenuView.mLiveStream.performClick();
        LiveStreamActivity live = AppDriver.follow(home);
        assertNotNull(live);
        return live;
    }

    @Test
    public void liveStreamWithAReceiptPlaysInGreen() {
        logInSubscriber();
        LiveStreamActivity live = openLiveStream(home());
        // For a subscriber, the live-stream screen finishes itself after its request and starts
        // the player that follow picks up.
        AppDriver.idleUntil(live::isFinishing);
        PlayEpisodeActivity player = AppDriver.follow(live);
        assertNotNull(player);
        waitUntilReady(player);
        assertEquals("En vivo", player.episodeData.title);
        assertTrue(player.episodeData.greenTheme);
        int green = ContextCompat.getColor(player, R.color.spring_green_70);
        // With greenTheme set, the controller and the toolbar take the same spring-green colour.
        assertEquals(green, ((ColorDrawable) player.controller.getBackground()).getColor());
        assertEquals(green, ((ColorDrawable) player.mMediaToolbarLayout.getBackground()).getColor());
        assertTrue(player.controller.isShowing());
    }

    @Test
    public void liveStreamWithoutAReceiptShowsThePaywallOnHome() {
        HomeActivity home = home();
        LiveStreamActivity live = openLiveStream(home);
        AppDriver.idleUntil(live::isFinishing);
        // A guest ends with result code 18, and no player is started.
        assertEquals(18, shadowOf(live).getResultCode());
        assertNull(shadowOf(live).getNextStartedActivity());
        // The result is handed to Home by hand with that code, and after one looper pass Home
        // shows a fragment tagged paywall.
        shadowOf(home).receiveResult(new Intent(home, LiveStreamActivity.class), 18, null);
        idle(10);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("paywall"));
    }

    @Test
    public void liveStreamThatCannotBeLoadedClosesWithAMessage() {
        // Region 4 in Portuguese has no stream.
        UserPreferencesManager.setLanguage(app, "pt", 4);
        LiveStreamActivity none = Robolectric.buildActivity(LiveStreamActivity.class).setup().get();
        AppDriver.idleUntil(none::isFinishing);
        // The missing stream and, below, the failed request both end with this same toast text.
        assertEquals(none.getString(R.string.guest_user_not_authenticated_dialog_message), ShadowToast.getTextOfLatestToast());

        // A session that can't be renewed fails the request.
        UserPreferencesManager.setLanguage(app, "es", 1);
        AuthenticationResponse gone = new AuthenticationResponse();
        gone.sessionToken = "old-session";
        gone.userToken = "deleted-user";
        UserPreferencesManager.saveAuthentication(app, gone, false);
        // The toast record is reset so the check below reads the second screen's toast, not the
        // first one's.
        ShadowToast.reset();
        LiveStreamActivity failed = Robolectric.buildActivity(LiveStreamActivity.class).setup().get();
        AppDriver.idleUntil(failed::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
        assertEquals(failed.getString(R.string.guest_user_not_authenticated_dialog_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveStreamOfflineShowsTheNoInternetDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen shows its dialog during setup, so it can be read at
        // once.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LiveStreamActivity live = Robolectric.buildActivity(LiveStreamActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The positive button closes the screen with RESULT_CANCELED after one looper pass.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(live.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(live).getResultCode());
    }
}
