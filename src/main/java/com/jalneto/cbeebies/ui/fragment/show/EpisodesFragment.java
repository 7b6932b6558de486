/*
 * Lists the episodes of one show passed in as a serialized argument and starts playback when an
 * episode is picked. onAttach picks up the activity's optional callbacks, and onCreate reads the
 * show. onCreateView binds views, onViewCreated paints the background and shows progress, and
 * onActivityCreated starts the load. The load checks connectivity, builds a request from stored
 * session data and the show id, and on response tags every episode with the receipt status. It
 * then fills a horizontal two-row grid. Back and timer taps are relayed to the activity's
 * ShowListener.
 */
package com.jalneto.cbeebies.ui.fragment.show;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.player.PlayEpisodeData;
import com.jalneto.cbeebies.preferences.UserPreferencesManager;
import com.jalneto.cbeebies.rest.MediaCallback;
import com.jalneto.cbeebies.rest.RestService;
import com.jalneto.cbeebies.rest.model.Episode;
import com.jalneto.cbeebies.rest.model.Show;
import com.jalneto.cbeebies.rest.request.ListEpisodesRequest;
import com.jalneto.cbeebies.rest.request.MediaRequest;
import com.jalneto.cbeebies.rest.response.ListEpisodesResponse;
import com.jalneto.cbeebies.ui.activity.player.PlayEpisodeActivity;
import com.jalneto.cbeebies.ui.activity.player.PlayEpisodeSdk15Activity;
import com.jalneto.cbeebies.ui.adapter.EpisodeAdapter;
import com.jalneto.cbeebies.ui.adapter.OnLockedMediaClickListener;
import com.jalneto.cbeebies.ui.dialog.NoInternetDialog;
import com.jalneto.cbeebies.ui.fragment.BaseFragment;
import com.jalneto.cbeebies.ui.itemdecoration.MediaItemDecoration;
import com.jalneto.cbeebies.utils.AnalyticsUtils;
import com.jalneto.cbeebies.utils.InternetUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Show episodes fragment.
 */
public class EpisodesFragment extends BaseFragment {

    /**
     * These view fields are assigned by EpisodesFragment_ViewBinding and set back to null on
     * unbind in onDestroyView.
     */
    AVLoadingIndicatorView mProgress;
    ImageView mBackground;
    RecyclerView mEpisodes;
    ImageButton mBack;
    ImageButton mTimer;

    private Unbinder unbinder;

    /**
     * Stays null when the fragment has no arguments.
     */
    private Show show;

    /**
     * Each of these three is null when the host activity does not implement that interface, and
     * all are cleared in onDetach.
     */
    private OnLockedMediaClickListener lockedMediaClickListener;
    private MediaLoadFailedListener mediaLoadFailedListener;
    private EpisodesFragment.ShowListener listener;

    /**
     * Created once with the instance. Callbacks test it, and for responses also test mEpisodes,
     * before touching the fragment.
     */
    private final WeakReference<EpisodesFragment> weakSelf
            = new WeakReference<>(this);


    /**
     * Show must be Serializable to go into the Bundle; onCreate reads it back from "key_show".
     */
    public static EpisodesFragment newInstance(Show show) {
        Bundle args = new Bundle();
        args.putSerializable("key_show", show);

        EpisodesFragment fragment = new EpisodesFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * episodes may be null when the response had no body or was not a success; it is passed on
     * unchanged.
     */
    private void showEpisodes(List<Episode> episodes) {
        /*
         * Compose episodes list.
         */

        EpisodeAdapter adapter = new EpisodeAdapter(getContext(),
                                                    episodes,
                                                    show,
                                                    show.background,
                                                    new EpisodeAdapter.OnEpisodeClickListener() {
                              @Override
                              public void onEpisodeSelected(PlayEpisodeData data) {
                                  // weakSelf is read before anything else, so nothing happens when
                                  // it no longer yields the fragment.
                                  if (weakSelf.get() != null) {

                                      // Send analytics event.
                                      if (data != null &&
                                              data.episodes != null &&
                                              data.startIndex >= 0 && data.startIndex < data.episodes.size()) {

                                          // The bounds check above guarantees startIndex is valid.
                                          // For example, show id 12 and an episode with id 340
                                          // produce the label "12 / 340".
                                          Episode episode = data.episodes.get(data.startIndex);
                                          AnalyticsUtils.trackEvent("Player",
                                                  "Started watching a video",
                                                  String.format("%d / %d",
                                                          show.id,
                                                          episode.id));
                                      }

                                      // Only exactly API 15 uses the Sdk15 player; API 14 and 16
                                      // and above use PlayEpisodeActivity.
                                      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                          PlayEpisodeSdk15Activity.start(weakSelf.get().getContext(), data);
                                      } else {
                                          PlayEpisodeActivity.start(weakSelf.get().getContext(), data);
                                      }
                                  }
                              }
                          },
                          lockedMediaClickListener);
        // The grid has two rows laid out horizontally, so items fill column by column. The
        // decoration is given the same count of 2. A reload replaces the decoration instead of
        // stacking a second one.
        if (mEpisodes.getItemDecorationCount() > 0) {
            mEpisodes.removeItemDecorationAt(0);
        }
        mEpisodes.addItemDecoration(new MediaItemDecoration(getContext(), 2));
        mEpisodes.setLayoutManager(new GridLayoutManager(getContext(),
                                                         2,
                                                         GridLayoutManager.HORIZONTAL,
                                                         false));
        // This declares that changes in adapter content do not change the list's own size.
        mEpisodes.setHasFixedSize(true);
        mEpisodes.setAdapter(adapter);

        /*
         * Display content.
         */

        mProgress.hide();

        // The list and the back and timer buttons become visible only once the episodes are set,
        // even when the list is empty.
        mEpisodes.setVisibility(View.VISIBLE);

        mBack.setVisibility(View.VISIBLE);
        mTimer.setVisibility(View.VISIBLE);
    }

    /**
     * Called only through loadEpisodesIfShowSet, so show is non-null here.
     */
    private void loadEpisodes() {
        /*
         * Check if we have internet connection.
         */
        if (getContext() != null && InternetUtils.isOffline(getContext())) {
            NoInternetDialog dialog = new NoInternetDialog(
                    getContext(),
                    // Closes the activity on click.
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }
            );
            dialog.show();

            // When offline no request is sent, and the progress indicator stays up behind the
            // dialog.
            return;
        }

        /*
         * Prepare callback.
         */

        MediaCallback<ListEpisodesResponse> callback
                = new MediaCallback<ListEpisodesResponse>(mediaLoadFailedListener) {

            // Only onResponse is overridden. Failure handling is left to MediaCallback, which is
            // given the activity's MediaLoadFailedListener, possibly null.
            @Override
            public void onResponse(Call<ListEpisodesResponse> call,
                                   Response<ListEpisodesResponse> response) {

                // A response that arrives after the fragment or its views are gone is dropped.
                if (weakSelf.get() != null && weakSelf.get().mEpisodes != null) {
                    ListEpisodesResponse body = response.body();
                    List<Episode> episodes = null;
                    if (body != null && body.isSuccess()) {
                        episodes = body.episodes;
                        if (episodes != null) {
                            for (Episode episode : episodes) {
                                // The body's single receipt status is copied onto every episode.
                                episode.setReceiptStatus(body.receiptStatus);
                            }
                        }
                    }

                    // Called with null as well, so the list and buttons still appear when the load
                    // did not succeed.
                    weakSelf.get().showEpisodes(episodes);
                }
            }
        };

        /*
         * Prepare request.
         */

        MediaRequest request = UserPreferencesManager.getMediaRequest(
                getContext());
        // Session token, region and language come from stored preferences; only the show id comes
        // from this fragment.
        ListEpisodesRequest listRequest = new ListEpisodesRequest(
                request.sessionToken,
                request.region,
                request.language,
                show.id);

        // Send request.
        RestService.getInstance().fetchEpisodes(getContext(),
                                                listRequest,
                                                callback);
    }

    /**
     * Public so a caller can trigger another load; it does nothing without a show.
     */
    public void loadEpisodesIfShowSet() {
        if (show != null) {
            loadEpisodes();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The load starts here, after onCreateView has bound mEpisodes, which the response handler
        // needs.
        loadEpisodesIfShowSet();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each interface is tried separately, so an activity may implement any subset, and a
        // failed cast just leaves that field null.
        try {
            listener = (EpisodesFragment.ShowListener) getActivity();
        } catch (ClassCastException ex) {
            listener = null;
        }
        try {
            lockedMediaClickListener = (OnLockedMediaClickListener) getActivity();
        } catch (ClassCastException ex) {
            lockedMediaClickListener = null;
        }
        try {
            mediaLoadFailedListener = (MediaLoadFailedListener) getActivity();
        } catch (ClassCastException ex) {
            mediaLoadFailedListener = null;
        }
    }

    /**
     * Reached from the back button through the view binding; does nothing without a ShowListener.
     */
    public void onBackButtonClick() {
        if (listener != null) {
            listener.onBackButtonClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment created without newInstance has no arguments, so show stays null and the
        // load, the background setup and the selection and close events are skipped.
        if (getArguments() != null) {
            show = (Show) getArguments().getSerializable(
                    "key_show");
        }

        // Send analytics event.
        if (show != null) {
            // Logged once per fragment creation, paired with the close event in onDestroyView.
            AnalyticsUtils.trackEvent("Shows",
                             "Selected a show",
                             String.valueOf(show.id));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_episodes,
                                     container,
                                     false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears mEpisodes, which is what makes a late response get dropped.
        unbinder.unbind();

        // Send analytics event.
        if (show != null) {
            AnalyticsUtils.trackEvent("Shows",
                             "Closed episode listing",
                             String.valueOf(show.id));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        listener = null;
        lockedMediaClickListener = null;
        mediaLoadFailedListener = null;
    }

    @Override
    public void onResume() {
        // The screen view is logged on every resume, not just the first.
        super.onResume();

        // Send analytics screen view.
        AnalyticsUtils.trackScreen(getActivity(), "Episodes Listing");
    }

    /**
     * Reached from the timer button through the view binding; does nothing without a ShowListener.
     */
    public void onTimerButtonClick() {
        if (listener != null) {
            listener.onTimerButtonClick();
        }
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set background color and image.

        if (show != null) {
            if (show.background != null) {
                // background is a nullable colour value; when null, the layout's own background
                // stays.
                view.setBackgroundColor(show.background);
            }

            // The show's mobile background image is drawn into mBackground behind the list.
            Glide.with(view.getContext())
                    .load(show.backgroundMobileUrl)
                    .into(mBackground);
        }

        // Progress stays visible until showEpisodes hides it.
        mProgress.show();
    }


    // Activity interaction.

    public interface ShowListener {
        /**
         * Implemented by the host activity, which handles both buttons; the fragment only relays
         * the taps.
         */
        void onBackButtonClick();

        void onTimerButtonClick();
    }

}
