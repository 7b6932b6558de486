/*
 * Games section: fetches the game list over REST, shows it in a horizontal grid and opens
 * PlayGameActivity when an item is tapped. The lifecycle order drives it: onCreateView binds the
 * layout, onViewCreated loads the background and shows the progress indicator, and
 * onActivityCreated calls loadGames. The callback of loadGames ends in showGames, which hides the
 * progress and reveals the list, timer, line and open-section button. With no connection, a dialog
 * is shown instead and its button finishes the activity. The activity is looked up as GameListener
 * and as OnLockedMediaClickListener, and both are dropped on detach.
 */
package com.jalneto.cbeebies.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.preferences.UserPreferencesManager;
import com.jalneto.cbeebies.rest.MediaCallback;
import com.jalneto.cbeebies.rest.RestService;
import com.jalneto.cbeebies.rest.model.Game;
import com.jalneto.cbeebies.rest.response.ListGamesResponse;
import com.jalneto.cbeebies.ui.activity.PlayGameActivity;
import com.jalneto.cbeebies.ui.adapter.GameAdapter;
import com.jalneto.cbeebies.ui.adapter.OnLockedMediaClickListener;
import com.jalneto.cbeebies.ui.dialog.NoInternetDialog;
import com.jalneto.cbeebies.ui.itemdecoration.MediaItemDecoration;
import com.jalneto.cbeebies.utils.AnalyticsUtils;
import com.jalneto.cbeebies.utils.InternetUtils;
import com.jalneto.cbeebies.utils.LanguageUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GamesFragment extends BaseSectionFragment {
    public interface GameListener {
        void onTimerClicked();
    }

    /**
     * Binding made in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    private GameAdapter adapter;
    private GameListener gameListener;
    private OnLockedMediaClickListener lockedMediaClickListener;

    /**
     * Hides BaseHomeFragment.mContent of the same name. GamesFragment_ViewBinding fills this field
     * and the base binding fills the other, both from home_content; loadBackground sets its
     * drawable on this one.
     */
    FrameLayout mContent;
    RecyclerView mGames;
    ImageView mLine;
    ImageButton mOpenSection;
    AVLoadingIndicatorView mProgress;
    ImageButton mTimer;


    /**
     * Runs on success and on failure alike. With a null or empty list the adapter gets that list,
     * the span count stays at the resource value, and the progress is still hidden.
     */
    private void showGames(List<Game> games) {
        if (null == getContext()) {
            return;
        }

        // The lambda opens PlayGameActivity with the game's name, HTML file URL and landscape
        // flag, but only while a context exists; lockedMediaClickListener is also passed to the
        // adapter.
        this.adapter = new GameAdapter(getContext(), games, game -> {
            if (null != getContext()) {
                PlayGameActivity.start(getContext(), game.name, game.htmlFileUrl, game.landscape);
            }
        }, lockedMediaClickListener);

        int numColumns = getResources().getInteger(R.integer.games_span);
        if (null != games && !games.isEmpty()) {
            //if there are fewer games then reduce the number of spans
            int mod = games.size() / numColumns + 1;
            // In a horizontal GridLayoutManager the span count is the number of rows. With a span
            // of 3 from resources, 4 games give 4 / 3 + 1 = 2 rows, while 7 games give 3, which is
            // not less than 3, so 3 rows stay.
            if (mod < numColumns) {
                numColumns = mod;
            }
        }

        if (this.mGames != null) {
            if (null != getContext()) {
                // A reload replaces the decoration instead of stacking a second one.
                if (this.mGames.getItemDecorationCount() > 0) {
                    this.mGames.removeItemDecorationAt(0);
                }
                this.mGames.addItemDecoration(new MediaItemDecoration(getContext(), numColumns));
            }

            // Each call replaces the layout manager and the adapter, so a reload shows only the
            // new list.
            this.mGames.setLayoutManager(new GridLayoutManager(getContext(), numColumns, LinearLayoutManager.HORIZONTAL, false));
            this.mGames.setHasFixedSize(true);
            this.mGames.setAdapter(this.adapter);

        }

        // Each view is null-checked because the response can arrive after onDestroyView has
        // unbound them.
        if (this.mProgress != null) {
            this.mProgress.hide();
        }

        if (this.mGames != null) {
            this.mGames.setVisibility(View.VISIBLE);
        }

        if (this.mTimer != null) {
            this.mTimer.setVisibility(View.VISIBLE);
        }

        if (this.mLine != null) {
            this.mLine.setVisibility(View.VISIBLE);
        }

        if (this.mOpenSection != null) {
            this.mOpenSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the background scaled and center-cropped to the screen size. The drawable arrives
     * asynchronously, so mContent is checked again when it lands.
     */
    private void loadBackground() {
        if (null != getContext()) {
            //load background glide
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            Glide.with(getContext())
                    .load(R.drawable.img_background_content)
                    .override(displayMetrics.widthPixels, displayMetrics.heightPixels)
                    .centerCrop()
                    .into(new SimpleTarget<Drawable>(displayMetrics.widthPixels, displayMetrics.heightPixels) {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            if (mContent != null) {
                                mContent.setBackgroundDrawable(resource);
                            }
                        }
                    });
        }
    }


    @Override
    protected int getSectionColor() {
        // Before attach or after detach there is no context to resolve the color, so transparent
        // is returned.
        if (null != getContext()) {
            return ContextCompat.getColor(getContext(), R.color.tiffany_blue);
        }

        return Color.TRANSPARENT;
    }

    /**
     * Needs an attached context and does nothing without one.
     */
    public void loadGames() {
        if (null == getContext()) {
            return;
        }

        boolean connected = InternetUtils.isConnected(getContext());
        if (!connected) {
            if (null != getContext()) {
                // The dialog's button finishes the host activity; no request is sent on this path.
                NoInternetDialog dialog = new NoInternetDialog(getContext(), (dialog1, which) -> {
                    if (null != getActivity()) {
                        getActivity().finish();
                    }
                });

                dialog.show();
            }

            return;
        }

        //keep a weak reference of this in the callback to avoid a leak
        final WeakReference<GamesFragment> fragmentRef = new WeakReference<>(this);

        // mediaLoadFailedListener is handed to both the callback and fetchGames; this callback
        // overrides only onResponse.
        MediaCallback<ListGamesResponse> gamesCallback = new MediaCallback<ListGamesResponse>(this.mediaLoadFailedListener) {
            @Override
            public void onResponse(Call<ListGamesResponse> call, Response<ListGamesResponse> response) {
                if (null != fragmentRef.get()) {
                    ListGamesResponse listGamesResponse = response.body();

                    // Stays null when the body is missing or isSuccess is false, and showGames
                    // still runs so the progress is hidden.
                    List<Game> games = null;
                    if ((null != listGamesResponse) &&
                        (listGamesResponse.isSuccess())) {
                        games = listGamesResponse.games;

                        //give each game the receipt status of the response
                        if (null != games) {
                            for (Game game : games) {
                                game.setReceiptStatus(listGamesResponse.receiptStatus);
                            }
                        }
                    }

                    fragmentRef.get().showGames(games);
                }
            }
        };

        RestService.getInstance().fetchGames(getContext(), UserPreferencesManager.getMediaRequest(getContext()), gamesCallback, mediaLoadFailedListener);
    }

    /**
     * Rebinds the current items after the locale is reapplied. Before the first load creates an
     * adapter, nothing happens.
     */
    public void refreshGames(){
        if(null != adapter){
            LanguageUtils.applyLocale(getContext());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so the progress indicator is already showing when the request
        // starts.
        loadGames();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each cast falls back to null when the activity lacks that interface; onTimerButtonClick
        // then has no host to call, and the adapter gets a null locked-media listener.
        try {
            this.gameListener = (GameListener) getActivity();
        } catch (ClassCastException exception) {
            this.gameListener = null;
        }

        try {
            this.lockedMediaClickListener = (OnLockedMediaClickListener) getActivity();
        } catch (ClassCastException exception) {
            this.lockedMediaClickListener = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_games, container, false);
        // Bound here so that the fields are usable in onViewCreated; the base class's
        // onViewCreated also calls ButterKnife.bind on the same view.
        unbinder = ButterKnife.bind(this, view);

        AnalyticsUtils.trackEvent("App", "Opened games tab");

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding made in onCreateView, after the base class has released its own.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.gameListener = null;
        this.lockedMediaClickListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen is reported on every resume, not only the first one.
        AnalyticsUtils.trackScreen(getActivity(), "Games Listing");
    }

    /**
     * Wired to media_timer by the binding, and forwarded to the host's GameListener only when one
     * is attached.
     */
    public void onTimerButtonClick() {
        if (this.gameListener != null) {
            this.gameListener.onTimerClicked();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadBackground();

        // The indicator stays visible until showGames hides it.
        this.mProgress.show();

        this.mMenuView.mGames.setEnabledAndDim(false, true);
    }
}
