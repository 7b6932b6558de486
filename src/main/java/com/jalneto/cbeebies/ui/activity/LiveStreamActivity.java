package com.jalneto.cbeebies.ui.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.player.PlayEpisodeData;
import com.jalneto.cbeebies.preferences.UserPreferencesManager;
import com.jalneto.cbeebies.rest.MediaCallback;
import com.jalneto.cbeebies.rest.RestService;
import com.jalneto.cbeebies.rest.model.Episode;
import com.jalneto.cbeebies.rest.model.LiveStream;
import com.jalneto.cbeebies.rest.response.ListLiveStreamsResponse;
import com.jalneto.cbeebies.ui.activity.player.PlayEpisodeActivity;
import com.jalneto.cbeebies.ui.activity.player.PlayEpisodeSdk15Activity;
import com.jalneto.cbeebies.ui.dialog.NoInternetDialog;
import com.jalneto.cbeebies.ui.fragment.BaseFragment;
import com.jalneto.cbeebies.utils.AnalyticsUtils;
import com.jalneto.cbeebies.utils.InternetUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Finishes by starting a player, by returning result 18, which HomeActivity uses to show the
 * paywall, or with a message when no stream could be loaded.
 */
public class LiveStreamActivity extends BaseActivity {

    /********************************************
     * VARIABLES.
     ********************************************/

    AVLoadingIndicatorView mProgress;

    /********************************************
     * LIFECYCLE.
     ********************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class applies the language here, before setContentView inflates the layout.
        super.onCreate(savedInstanceState);

        // Must come before ButterKnife.bind, which looks up views in this layout.
        setContentView(R.layout.activity_live_stream);

        // Bind the views to the UI.
        ButterKnife.bind(this);

        // Show the progress, and start the load.
        mProgress.show();
        // mProgress is only set after bind, so show must come after it.
        loadLiveStreams();

        AnalyticsUtils.trackEvent("App", "Opened live stream tab");
    }

    /********************************************
     * LOAD MEDIA.
     ********************************************/

    private void loadLiveStreams() {
        if (InternetUtils.isOffline(this)) {
            // Show a dialog informing them they need a connection
            new NoInternetDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Finishing without a result returns RESULT_CANCELED, and HomeActivity ignores
                    // that.
                    finish();
                }
            }).show();
        } else {
            // Assign a weak reference.
            final WeakReference<LiveStreamActivity> activityRef = new WeakReference<LiveStreamActivity>(this);

            // Send a request for the live streams
            MediaCallback<ListLiveStreamsResponse> callback = new MediaCallback<ListLiveStreamsResponse>(new BaseFragment.MediaLoadFailedListener() {
                @Override
                public void onMediaLoadFailed() {
                    // A failed load ends like an empty list.
                    if (activityRef.get() != null) {
                        activityRef.get().handleLiveStreams(null);
                    }
                }
            }) {
                @Override
                public void onResponse(Call<ListLiveStreamsResponse> call, Response<ListLiveStreamsResponse> response) {
                    if (activityRef.get() != null) {
                        // A null body or a failed response reaches handleLiveStreams as null.
                        ListLiveStreamsResponse streamsResponse = response.body();
                        List<LiveStream> liveStreams = null;
                        // Try and extract the live streams from this call.
                        if (streamsResponse != null && streamsResponse.isSuccess()) {
                            liveStreams = streamsResponse.liveStreams;
                            if (liveStreams != null) {
                                for (LiveStream liveStream : liveStreams) {
                                    // Each stream is given the receipt status from the response.
                                    liveStream.setReceiptStatus(streamsResponse.receiptStatus);
                                }
                            }
                        }
                        activityRef.get().handleLiveStreams(liveStreams);
                    }
                }
            };
            RestService.getInstance().fetchLiveStreams(this, UserPreferencesManager.getMediaRequest(this), callback);
        }
    }

    /**
     * Checks if the user has a valid receipt to watch live streams, and then starts it if so, if not, it informs
     * the home screen to display the subscription gate.
     *
     * @param liveStreams The live streams that the API has returned.
     */
    private void handleLiveStreams(List<LiveStream> liveStreams) {
        // A null or empty list tells the user that nothing could be loaded, and the activity
        // finishes without a result.
        if (liveStreams != null && !liveStreams.isEmpty()) {
            // Get the first stream data and check if it's valid.
            LiveStream firstStream = liveStreams.get(0);
            if (firstStream.hasValidReceipt()) {
                // Can stream, show a player.
                playLiveStream(firstStream);
            } else {
                // No permission, need to get them to subscribe.
                setResult(18);
            }
            // No more work to do here.
            finish();
        } else {
            Toast.makeText(this, R.string.guest_user_not_authenticated_dialog_message, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Presents the given stream data as an episode to be watched using live streaming.
     *
     * @param liveStreamData
     *            The stream data.
     */
    private void playLiveStream(LiveStream liveStreamData) {
        PlayEpisodeData data = new PlayEpisodeData(liveStreamData.title, null, Color.BLACK, Collections.singletonList(new Episode(liveStreamData)), 0, true);
        // Only API 15 gets the separate player. Every other version uses PlayEpisodeActivity.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            PlayEpisodeSdk15Activity.start(this, data);
        } else {
            PlayEpisodeActivity.start(this, data);
        }
    }
}
