/*
 * Plays a list of episodes full screen and keeps local playback, a Cast session and the top media
 * toolbar in step. onCreate reads the PlayEpisodeData extra and binds the views. It then checks
 * for Play Services and a current cast session, and setupUi gets the controller and local player
 * from the subclass through the abstract hooks. playNext, playPrevious and loadEpisode move
 * through the list by index and pass each stream URL to loadStream. The session listener, present
 * only between onResume and onPause, switches to casting by queueing the remaining episodes on the
 * receiver. The locked flag hides the toolbar buttons and blocks back presses and touch toggling.
 */
package com.jalneto.cbeebies.ui.activity.player;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.MediaRouteButton;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;
import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.player.PlayEpisodeData;
import com.jalneto.cbeebies.rest.model.Episode;
import com.jalneto.cbeebies.timer.TimerManager;
import com.jalneto.cbeebies.ui.activity.BaseTimerActivity;
import com.jalneto.cbeebies.ui.dialog.BaseVisibilityFragment;
import com.jalneto.cbeebies.ui.dialog.ParentalControlDialogFragment;
import com.jalneto.cbeebies.ui.dialog.TimerDialogFragment;
import com.jalneto.cbeebies.ui.view.VideoControllerView;
import com.jalneto.cbeebies.utils.AnalyticsUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The video player
 */
abstract class AbstractPlayEpisodeActivity<T> extends BaseTimerActivity implements VideoControllerView.VideoControllerListener, BaseVisibilityFragment.VisibilityListener, TimerDialogFragment.TimerParentalControlListener {

    /**
     * Filled in by ButterKnife.bind in onCreate and null before that, so nothing may touch them
     * until the layout is set.
     */
    FrameLayout mLayout;
    ImageView mBackground;
    LinearLayout mMediaToolbarLayout;
    ImageButton mBack;
    ImageButton mLock;
    ImageButton mTimer;
    MediaRouteButton mCast;

    /**
     * The data for playing episodes
     */
    protected PlayEpisodeData episodeData;

    /**
     * True if the player is locked together with hidden controls, false otherwise
     */
    protected boolean locked = false;

    /**
     * Last visibility reported to {@link #onVisibilityChanged(boolean)}
     */
    protected boolean controlsVisible = true;

    /**
     * True if the player could not start or render the episode
     */
    protected boolean errorOccurred = false;

    /**
     * True if the activity has been finished on purpose, by the user or at the end of the episodes
     */
    protected boolean finishRequested = false;

    /**
     * Created by the subclass in setupUi; it stays null when onCreate finishes early for lack of
     * episodes, which is why onDestroy checks it.
     */
    protected VideoControllerView<T> controller;

    /**
     * Position and length of the current episode; the ExoPlayer subclass divides the player's
     * values by 1000 before storing them. loadEpisode resets both to 0, and reportProgress reports
     * nothing while duration is 0.
     */
    protected long playPosition, duration;

    /**
     * Stays null when Play Services are unavailable, so every use is guarded by a null check.
     */
    private SessionManager sessionManager;
    /**
     * Index into episodeData.episodes of the episode now playing; it starts at the intent's
     * startIndex and moves by one in playNext and playPrevious.
     */
    private int episodeIndex;
    /**
     * Result of readIntentData; onResume loads a cast queue only when it is true.
     */
    private boolean hasEpisodes = false;
    /**
     * While true, a tap toggles the media toolbar instead of the local controller, because there
     * is no local video to control.
     */
    private boolean casting = false;

    /**
     * False only on the first episode; it decides whether the controller's previous button is
     * enabled.
     */
    private boolean hasPreviousEpisode() {
        return episodeIndex > 0;
    }

    /**
     * Example: with 3 episodes, index 1 has a next episode and index 2 does not.
     */
    protected boolean hasNextEpisode() {
        List<Episode> episodes = episodeData.episodes;
        return episodes != null && episodeIndex < episodes.size() - 1;
    }

    /**
     * Receives Cast session events only while registered in onResume; an ended session or a failed
     * resume closes the player.
     */
    private final SessionManagerListener sessionListener = new SessionManagerListener<Session>() {

        @Override
        public void onSessionStarting(Session session) { }

        @Override
        public void onSessionEnded(Session session, int error) {
            finish();
        }

        // Hides the local controls and hands the episodes from the current index onward to the
        // receiver, without pausing first.
        @Override
        public void onSessionStarted(Session session, String sessionId) {
            casting = true;
            controller.hide();
            if (sessionManager != null && sessionManager.getCurrentCastSession() != null) {
                loadCastQueue(sessionManager.getCurrentCastSession(), false);
            }
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            // Resuming toggles the local play state and then reuses the start path, which reloads
            // the queue.
            controller.togglePlayPause();
            onSessionStarted(session, null);
        }

        @Override
        public void onSessionEnding(Session session) {

        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            // Local playback goes on: casting is cleared, the play state is toggled back, the
            // controls are shown and a short message appears.
            casting = false;
            controller.togglePlayPause();
            controller.show(true);
            Toast.makeText(AbstractPlayEpisodeActivity.this, R.string.player_casting_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            finish();
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
        }
    };

    /**
     * Report progress to analytics
     */
    protected void reportProgress() {
        // Needs a known duration because the percentage divides by it. Example: playPosition 90
        // and duration 360 give 25 percent. Episodes without a name are not reported.
        if (duration > 0 && episodeData.episodes != null) {
            String episodeTitle = episodeData.episodes.get(episodeIndex).name;
            if (episodeTitle != null) {
                // Adding 0f makes the division floating point, so the fraction is not truncated to
                // 0 before it is multiplied by 100.
                AnalyticsUtils.trackProgress(episodeData.title, episodeTitle, (int) (((playPosition + 0f) / (duration + 0f)) * 100f), duration, playPosition);
            }
        }
    }

    /**
     * @return the layout ID to inflate
     */
    protected abstract int getLayoutResId();

    /**
     * Create a controller for this player
     */
    protected abstract VideoControllerView<T> createController();

    /**
     * Call this function to start playing the next episode
     */
    protected void playNext() {
        // Moves the index forward and reloads; loadEpisode then disables the next button when the
        // new episode is the last.
        episodeIndex++;
        loadEpisode();
    }

    /**
     * Play the previous episode and load the corresponding media
     */
    private void playPrevious() {
        // Mirror of playNext; the previous button is disabled whenever the index is 0.
        episodeIndex--;
        loadEpisode();
    }

    /**
     * Load the episode at the current index
     */
    private void loadEpisode() {
        List<Episode> episodes = episodeData.episodes;
        if (episodes != null) {
            // An episode that fails canAccess closes the player instead of playing, and the
            // analytics event records that it met the paywall.
            Episode episode = episodes.get(episodeIndex);
            if (!episode.canAccess(this)) {
                AnalyticsUtils.trackEvent("Player", "Confronted with the Paywall");
                finish();
            } else {
                AnalyticsUtils.playedEpisodeCount++;
                // Position and duration are reset so that progress from the previous episode is
                // not reported against the new one.
                playPosition = 0;
                duration = 0;
                controller.hide();
                controller.setPreviousButtonEnabled(hasPreviousEpisode());
                controller.setNextButtonEnabled(hasNextEpisode());
                loadStream(episode.cdn);
                // The toolbar is hidden together with the controller until onShow brings it back.
                mMediaToolbarLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Load the stream with the media player
     */
    protected abstract void loadStream(String url);

    /**
     * Read player data from the activity intent
     *
     * @return true if the data were provided and retrieved successfully, false otherwise
     */
    private boolean readIntentData() {
        // The key matches the one used by PlayEpisodeActivity.start. A null or empty episode list
        // counts as missing data, and onCreate then finishes.
        episodeData = (PlayEpisodeData) getIntent().getSerializableExtra("key_play_episode_data");
        if (episodeData != null && episodeData.episodes != null && !episodeData.episodes.isEmpty()) {
            // The start index is taken as given by the caller.
            episodeIndex = episodeData.startIndex;
            return true;
        }
        return false;
    }

    /**
     * Returns true when Play Services are unavailable or no cast session is active; setupUi()
     * receives this as noCastSession.
     */
    private boolean initCast() {
        // The session manager is fetched and the cast button is wired only when Play Services
        // report SUCCESS. Otherwise sessionManager stays null and the method reports that there is
        // no cast session.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            sessionManager = CastContext.getSharedInstance(this).getSessionManager();
            CastButtonFactory.setUpMediaRouteButton(this, mCast);
        }
        return sessionManager == null || sessionManager.getCurrentCastSession() == null;
    }

    /**
     * Prepare the Cast player
     */
    private void loadCastQueue(CastSession session, boolean pause) {
        int total, queueIndex;
        boolean hasEpisodes;
        List<Episode> episodes = episodeData.episodes;
        // Builds one queue item per episode from the current index to the end. Example: 5 episodes
        // at index 2 give an array of 3 items.
        hasEpisodes = episodes != null && !episodes.isEmpty() && episodeIndex < episodeData.episodes.size();
        total = hasEpisodes ? episodeData.episodes.size() : 0;
        if (hasEpisodes) {
            MediaQueueItem[] mediaItems = new MediaQueueItem[total - episodeIndex];
            queueIndex = 0;
            for (int i = episodeIndex; i < episodeData.episodes.size(); i++) {
                Episode episode = episodeData.episodes.get(i);
                MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                metadata.putString(MediaMetadata.KEY_TITLE, episodeData.title);
                metadata.putString(MediaMetadata.KEY_SUBTITLE, episode.name);

                if (!TextUtils.isEmpty(episode.avatar)) {
                    Uri uri = Uri.parse(episode.avatar);
                    metadata.addImage(new WebImage(uri));
                }

                MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(episode.cdn);
                mediaInfoBuilder.setStreamType(1);
                // Each stream is announced to the receiver as an HLS playlist.
                mediaInfoBuilder.setContentType("application/x-mpegURL");
                mediaInfoBuilder.setMetadata(metadata);

                MediaQueueItem.Builder mediaQueueItemBuilder = new MediaQueueItem.Builder(mediaInfoBuilder.build());
                // Autoplay lets the receiver move on to the next queued episode by itself when one
                // ends.
                mediaQueueItemBuilder.setAutoplay(true);
                mediaQueueItemBuilder.setPreloadTime(0.0);

                mediaItems[queueIndex] = mediaQueueItemBuilder.build();

                queueIndex++;
            }
            RemoteMediaClient mediaClient = session.getRemoteMediaClient();
            // onResume passes true so that playback is paused before the queue is replaced.
            if (pause) {
                mediaClient.pause();
            }
            // Queue position 0 is the current episode because the array starts there; with repeat
            // off, playback stops after the last episode.
            mediaClient.queueLoad(mediaItems, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
        }
    }

    /**
     * Setup the UI
     *
     * @param noCastSession true if no cast session is connected, false otherwise
     */
    private void setupUi(boolean noCastSession) {
        // media progress controls color
        if (episodeData.greenTheme) {
            // With the green theme, the loading indicator is recoloured when the subclass provides
            // one.
            AVLoadingIndicatorView progressView = getProgressIndicator();
            if (progressView != null) {
                progressView.setIndicatorColor(ContextCompat.getColor(this, R.color.greenish_turquoise));
            }
        }

        // media background color
        Integer colorId = episodeData.backgroundColor;
        if (colorId != null) {
            mLayout.setBackgroundColor(colorId);
        }

        boolean hasEpisodes;
        List<Episode> episodes = episodeData.episodes;
        hasEpisodes = episodes != null && !episodes.isEmpty();

        // background image
        String backgroundUrl = noCastSession || !hasEpisodes ? episodeData.imageUrl : episodeData.episodes.get(episodeIndex).avatar;
        Glide.with(this).load(backgroundUrl).into(mBackground);

        updateToolbar();

        // The controller is created only after the views are bound, because setAnchorView needs
        // mLayout.
        controller = createController();

        // customised controller
        if (episodeData.greenTheme) {
            controller.applyLiveStreamStyle();
        }

        controller.setAnchorView(mLayout);
        controller.setPreviousButtonEnabled(hasPreviousEpisode());
        controller.setNextButtonEnabled(hasNextEpisode());
        controller.setVideoControllerListener(this);

        // onCreate calls setupUi only after readIntentData has succeeded, so this branch always
        // runs there and hands the current stream to the subclass.
        if (hasEpisodes) {
            setupPlayer(noCastSession, episodeData.episodes.get(episodeIndex).cdn);
        }

        // A cast session found at start marks the player as casting and brings the toolbar in
        // front of the video, unless the player is locked.
        if (!noCastSession && !locked) {
            casting = true;
            mMediaToolbarLayout.setVisibility(View.VISIBLE);
            mMediaToolbarLayout.bringToFront();
        }
    }

    /**
     * @param noCastSession true if no cast session is connected, false otherwise
     * @param stream        the stream to be loaded
     */
    protected abstract void setupPlayer(boolean noCastSession, String stream);

    /**
     * @return the progress indicator
     */
    protected abstract AVLoadingIndicatorView getProgressIndicator();

    /**
     * Update the top bar
     */
    private void updateToolbar() {
        // When locked, only the lock button stays visible; INVISIBLE keeps the row's layout. The
        // themed colour then moves from the toolbar to the lock button, so only the lock button is
        // highlighted.
        int visibility = locked ? View.INVISIBLE : View.VISIBLE;
        mBack.setVisibility(visibility);
        mTimer.setVisibility(visibility);
        mCast.setVisibility(visibility);

        int bg = ContextCompat.getColor(this, episodeData.greenTheme ? R.color.spring_green_70 : R.color.bubblegum_50);
        mMediaToolbarLayout.setBackgroundColor(locked ? Color.TRANSPARENT : bg);
        mLock.setBackgroundColor(locked ? bg : Color.TRANSPARENT);
    }

    @Override
    public void onPlayPause() {
        // togglePlayPause returns the new playing state, which chooses the analytics event.
        boolean playing = controller.togglePlayPause();
        controller.show(true);
        AnalyticsUtils.trackEvent("Player", playing ? "Resumed a video" : "Paused a video");
    }

    @Override
    public void onShow() {
        // While locked, the toolbar keeps the visibility that locking gave it and does not follow
        // the controller.
        if (!locked) {
            mMediaToolbarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHide() {
        if (!locked) {
            mMediaToolbarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNext() {
        playNext();
        AnalyticsUtils.trackEvent("Player", "Skipped an episode");
    }

    @Override
    public void onFragmentReady() {
        // Toggles playback only if the last visibility reported through onVisibilityChanged was
        // visible.
        if (controlsVisible) {
            controller.togglePlayPause();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Stores the visibility so that onFragmentReady can check it later; a visible report also
        // toggles playback.
        controlsVisible = visible;
        if (controlsVisible) {
            controller.togglePlayPause();
        }
    }

    @Override
    public void onPrevious() {
        playPrevious();
    }

    @Override
    public void onTimerCleared() {
        // The timer is cancelled only after the parental control dialog unlocks. The context is
        // held weakly, and the cancel is skipped if the reference has been cleared.
        final WeakReference<Context> context = new WeakReference<>(getApplicationContext());
        ParentalControlDialogFragment dialog = new ParentalControlDialogFragment();
        dialog.setUnlockedListener(() -> {
            if (context.get() != null) {
                TimerManager.getInstance().cancelTimer(context.get());
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onBackPressed() {
        // While locked, the back key does nothing; otherwise finishRequested marks the close as
        // deliberate, so onDestroy reports progress.
        if (!locked) {
            finishRequested = true;
            super.onBackPressed();
        }
    }

    @SuppressWarnings("unused")
    public void onBackButtonClick() {
        finishRequested = true;
        finish();
    }

    @SuppressWarnings("unused")
    public void onLockButtonClick() {
        // Locking hides the controller and unlocking shows it again, after the toolbar has been
        // restyled for the new state.
        locked = !locked;
        updateToolbar();
        String event;
        if (locked) {
            controller.hide();
            event = "Locked the player";
        } else {
            controller.show(true);
            event = "Unlocked the player";
        }
        AnalyticsUtils.trackEvent("Player", event);
    }

    @SuppressWarnings("unused")
    public void onTimerButtonClick() {
        // The "timer" tag prevents a second dialog while one is already attached.
        if (getSupportFragmentManager().findFragmentByTag("timer") == null) {
            TimerDialogFragment.newInstance(true).show(getSupportFragmentManager(), "timer");
        }
    }

    @SuppressWarnings("unused")
    public void onCastButtonClick() {
        // When no session is active yet, a tap on the cast button toggles local playback before
        // the route picker takes over.
        if (sessionManager != null && sessionManager.getCurrentCastSession() == null) {
            controller.togglePlayPause();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero resources turn off the transition animation. Without usable intent data the
        // activity is marked as errored and finishes, so onDestroy skips progress reporting.
        overridePendingTransition(0, 0);
        hasEpisodes = readIntentData();
        if (hasEpisodes) {
            setContentView(getLayoutResId());
            ButterKnife.bind(this);
            // initCast needs mCast bound, and its result chooses between local and cast setup, so
            // it runs between bind and setupUi.
            setupUi(initCast());
        } else {
            errorOccurred = true;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (controller != null) {
            controller.release();
        }
        // Progress is reported only for a deliberate close that saw no playback error.
        if (!errorOccurred && finishRequested) {
            reportProgress();
        }
        super.onDestroy();
        AnalyticsUtils.trackEvent("Player", "Closed the player");
    }

    @Override
    protected void onPause() {
        // Removing the listener stops session callbacks from touching views while the activity is
        // paused.
        if (sessionManager != null) {
            sessionManager.removeSessionManagerListener(sessionListener);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (sessionManager != null) {
            sessionManager.addSessionManagerListener(sessionListener);
        }
        super.onResume();
        AnalyticsUtils.trackScreen(this, "Player");
        // Returning with a live cast session reloads the queue from the current episode with pause
        // set.
        CastSession castSession = sessionManager != null ? sessionManager.getCurrentCastSession() : null;
        if (hasEpisodes && castSession != null) {
            loadCastQueue(castSession, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only a finger lift counts as a tap, and taps are ignored while locked; returning false
        // leaves the event unconsumed.
        if (!locked && motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (casting) {
                if (mMediaToolbarLayout.getVisibility() == View.VISIBLE) {
                    mMediaToolbarLayout.setVisibility(View.GONE);
                } else {
                    mMediaToolbarLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (controller.isShowing()) {
                    controller.hide();
                } else {
                    controller.show(true);
                }
            }
        }
        return false;
    }
}
