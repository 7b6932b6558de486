/*
 * Launch screen that sets up crash reporting and push, then waits for the Branch session to
 * resolve any deep link before moving on. onStart opens the session with the intent's data. Its
 * callback passes the parsed link to playSplashVideo, which either goes straight to
 * SponsorsActivity or plays a bundled video and goes there when the video ends, carrying the link
 * along. Playback stops if the activity pauses.
 */
package com.jalneto.cbeebies.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;
import com.localytics.android.Localytics;
import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.preferences.AppPreferencesManager;
import com.jalneto.cbeebies.utils.AnalyticsUtils;
import com.jalneto.cbeebies.utils.BranchUtils;
import com.jalneto.cbeebies.utils.FlavorUtils;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    VideoView mVideoView;

    private void openSponsorsActivity(final String linkUrl) {
        Intent intent = BranchUtils.createIntent(this, SponsorsActivity.class, linkUrl);
        // A zero-duration custom animation gives the switch to the sponsors screen no transition,
        // and finish keeps the splash out of the back stack.
        ContextCompat.startActivity(this, intent, ActivityOptionsCompat.makeCustomAnimation(this, 0, 0).toBundle());
        finish();
    }

    @SuppressLint("DefaultLocale")
    private void playSplashVideo(final String linkUrl) {
        if (FlavorUtils.isSplashVideoDisabled()) {
            openSponsorsActivity(linkUrl);
        } else {
            // The listeners hold the activity only weakly, so a pending video callback neither
            // keeps a dead activity alive nor acts on it once it is collected.
            final WeakReference<SplashActivity> activity = new WeakReference<>(this);
            // %d takes the raw resource id, giving an android.resource URI made of package name
            // and id, in ASCII digits whatever the device's locale.
            Uri uri = Uri.parse(String.format(Locale.US, "android.resource://%s/%d", getPackageName(), R.raw.video_splash));

            mVideoView.setVideoURI(uri);
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (activity.get() != null) {
                        activity.get().mVideoView.start();
                    }
                }
            });

            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (activity.get() != null) {
                        activity.get().openSponsorsActivity(linkUrl);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this,
                new Crashlytics.Builder()
                        .core(new CrashlyticsCore.Builder()
                                .disabled(false)
                                .build())
                        .build(),
                new Answers());
        Localytics.registerPush("GCM_SENDER_ID");
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        //First app open
        if (AppPreferencesManager.isFirstOpen(this)){
            AnalyticsUtils.trackEvent("App","First opened the app");
            AppPreferencesManager.setFirstOpen(this,false);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent comes first so that the next onStart passes this intent's data to initSession,
        // not the data of the launch intent.
        setIntent(intent);
        super.onNewIntent(intent);
        Localytics.onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // If the activity returns through onStart, the Branch callback sets up the video again.
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
    }
    @Override
    protected void onResume(){
        super.onResume();
        AnalyticsUtils.trackScreen(this,"Splash");
    }
    @Override
    public void onStart() {
        super.onStart();

        // The session starts on every onStart, so each return to this screen resolves the link
        // again and repeats the flow.
        Branch branch = Branch.getInstance();
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                String linkUrl = BranchUtils.parseDeepLink(referringParams);
                playSplashVideo(linkUrl);
            }
        }, getIntent().getData(), this);
    }
}
