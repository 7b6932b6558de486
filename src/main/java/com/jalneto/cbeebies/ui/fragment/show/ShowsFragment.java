/*
 * Shows a horizontal carousel of shows fetched from the REST service, with a loading indicator
 * until each show's background colour is ready. onViewCreated installs the carousel layout manager
 * at its starting position. onActivityCreated then calls fetchShows, which checks connectivity and
 * sends the request. Its callback calls showShows, which builds the adapter and starts PaletteTask
 * on the same list. PaletteTask loads each show's mobile background image on a worker thread and
 * stores an extracted colour on the show, then hands the list back to the adapter and reveals the
 * list views. Callbacks reach the fragment through weak references and skip their work once the
 * fragment or its bound views are gone.
 */
package com.jalneto.cbeebies.ui.fragment.show;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.preferences.UserPreferencesManager;
import com.jalneto.cbeebies.rest.MediaCallback;
import com.jalneto.cbeebies.rest.RestService;
import com.jalneto.cbeebies.rest.model.Show;
import com.jalneto.cbeebies.rest.response.ListShowsResponse;
import com.jalneto.cbeebies.ui.adapter.ShowAdapter;
import com.jalneto.cbeebies.ui.dialog.NoInternetDialog;
import com.jalneto.cbeebies.ui.fragment.BaseSectionFragment;
import com.jalneto.cbeebies.utils.AnalyticsUtils;
import com.jalneto.cbeebies.utils.InternetUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.michaelevans.colorart.library.ColorArt;

import retrofit2.Call;
import retrofit2.Response;

public class ShowsFragment extends BaseSectionFragment {

    /**
     * Listener for clicks on items of the shows listing
     */
    public interface OnShowClickListener {

        /**
         * Called when a show is clicked
         *
         * @param position Position in the adapter
         * @param show coresponding show for the clicked item
         */
        void onShowClick(int position, Show show, boolean selected);
    }

    /**
     * Set by ShowsFragment_ViewBinding from the inflated layout and reset to null by its unbind,
     * which is why the callbacks test mShows or mContent for null before touching the views.
     */
    FrameLayout mContent;
    AVLoadingIndicatorView mProgress;
    RecyclerView mShows;
    ImageView mLine;
    ImageButton mOpenSection;

    /**
     * Carousel index to start on, read from the shows_offset integer resource in onViewCreated;
     * showShows lowers it to the last valid index when the list is shorter.
     */
    private int scrollPosition;

    /**
     * Created in showShows, so it is null until the first response arrives; the item selection
     * listener checks it before forwarding a selection.
     */
    private ShowAdapter adapter;
    /**
     * The hosting activity when it implements OnShowClickListener, otherwise null; set in onAttach
     * and cleared in onDetach.
     */
    private OnShowClickListener clickListener;

    /**
     * The click, response and selection callbacks reach the fragment through this reference and
     * test it for null before each use.
     */
    private final WeakReference<ShowsFragment> selfRef = new WeakReference<>(this);

    //*******************************************************************************
    //***                             PRIVATE METHODS
    //*******************************************************************************

    private void showShows(List<Show> shows) {

        // If the clicked item is not yet selected, mShows.smoothScrollToPosition is called with its position first. The
        // click then goes to the activity listener in both cases.
        OnShowClickListener listener = new OnShowClickListener() {
            @Override
            public void onShowClick(int position, Show show, boolean selected) {
                if (selfRef.get() != null) {
                    if (!selected) {
                        selfRef.get().mShows.smoothScrollToPosition(position);
                    }
                    if(selfRef.get().clickListener != null) {
                        selfRef.get().clickListener.onShowClick(position, show, selected);
                    }
                }
            }
        };

        // Clamps the start index to the last item, so with scrollPosition 5 and three shows
        // position drops to 2; when the adapter reports zero items the loop ends at -1, which
        // CBeebiesCarouselLayoutManager ignores.
        adapter = new ShowAdapter(getContext(), shows, listener);
        int position = scrollPosition;
        while(position > adapter.getItemCount() - 1) {
            --position;
        }
        mShows.setAdapter(adapter);
        mShows.scrollToPosition(position);

        // generate pallet colors for the show backgrounds
        new PaletteTask(this).execute(shows);
    }

    private void fetchShows() {

        // When offline, no request is made; the dialog's button finishes the hosting activity
        // instead.
        if (InternetUtils.isOffline(getContext())) {
            new NoInternetDialog(getContext(), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) { getActivity().finish(); }
            }).show();
            return;
        }

        MediaCallback<ListShowsResponse> callback = new MediaCallback<ListShowsResponse>(mediaLoadFailedListener) {
            @Override
            public void onResponse(Call<ListShowsResponse> call, Response<ListShowsResponse> response) {

                // Dropped once the fragment or its views are gone.
                if (selfRef.get() != null && selfRef.get().mShows != null) {

                    ListShowsResponse showsResponse = response.body();

                    // A missing body or a non-success response leaves the list null, and it is
                    // still passed to showShows so the adapter and palette task run either way.
                    List<Show> shows = null;
                    if (showsResponse != null && showsResponse.isSuccess()) {
                        shows = showsResponse.shows;
                    }

                    selfRef.get().showShows(shows);
                }
            }
        };

        // The request parameters come from the media request stored in the user preferences.
        RestService.getInstance().fetchShows(getContext(), UserPreferencesManager.getMediaRequest(getContext()), callback);
    }

    private void loadBackground() {

        // Glide needs a context, so nothing loads once the fragment is detached.
        if (getContext() == null) { return; }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The background drawable is scaled to the screen size and centre-cropped, then set on
        // mContent when it is ready; the null check covers the view being unbound before the image
        // arrives.
        Glide.with(getContext())
                .load(R.drawable.img_background_content)
                .override(displayMetrics.widthPixels, displayMetrics.heightPixels)
                .centerCrop()
                .into(new SimpleTarget<Drawable>(displayMetrics.widthPixels, displayMetrics.heightPixels) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        if (mContent != null) {
                            //noinspection deprecation
                            mContent.setBackgroundDrawable(resource);
                        }
                    }
                });
    }

    @Override
    protected int getSectionColor() {
        return ContextCompat.getColor(getContext(), R.color.bubblegum);
    }

    //*******************************************************************************
    //***                            LIFECYCLE METHODS
    //*******************************************************************************

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is requested only here, after the activity exists, because fetchShows relies on
        // getContext and getActivity.
        fetchShows();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host activity that does not implement OnShowClickListener leaves clickListener null,
        // so item clicks then only scroll the carousel.
        try {
            clickListener = (OnShowClickListener) getActivity();
        } catch (ClassCastException ex) {
            clickListener = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsUtils.trackEvent("App", "Opened videos tab");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_shows, container, false);
        // Fills the mContent, mProgress, mShows, mLine and mOpenSection fields through
        // ShowsFragment_ViewBinding.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so clicks arriving after detach are not forwarded to the old activity.
        clickListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsUtils.trackScreen(getActivity(), "Shows Listing");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadBackground();

        // Read after the views exist and before the layout manager is built, since both
        // lm.scrollToPosition below and the later showShows use it.
        scrollPosition = getResources().getInteger(R.integer.shows_offset);

        // The indicator stays up until PaletteTask.onPostExecute hides it and shows the list, line
        // and button.
        mProgress.show();

        CarouselLayoutManager lm = new CBeebiesCarouselLayoutManager();
        lm.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        // The layout manager reports the centred item; it reaches the adapter only once an adapter
        // with items exists and the position is not negative.
        lm.addOnItemSelectionListener(position -> {
            boolean canAnimate = selfRef.get() != null
                    && selfRef.get().adapter != null
                    && selfRef.get().adapter.getItemCount() > 0
                    && position >= 0;

            if (canAnimate) {
                adapter.setSelectedPosition(position);
            }
        });
        // Sets the starting index before any data exists; a negative resource value is ignored by
        // the subclass.
        lm.scrollToPosition(scrollPosition);

        mShows.setLayoutManager(lm);
        mShows.setHasFixedSize(true);
        mShows.addOnScrollListener(new CenterScrollListener());

        mMenuView.mShows.setEnabledAndDim(false, true);
    }

    //*******************************************************************************
    //***                             HELPER CLASSES
    //*******************************************************************************

    private class PaletteTask extends AsyncTask<List<Show>, Void, List<Show>> {

        /**
         * Weak handle to the fragment: doInBackground stops the loop when it is cleared, and
         * onPostExecute then does nothing.
         */
        private final WeakReference<ShowsFragment> fragmentRef;

        public PaletteTask(ShowsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @SafeVarargs
        @Override
        protected final List<Show> doInBackground(List<Show>... params) {

            // Only the first argument is used; a null or empty list is returned unchanged.
            List<Show> shows = params[0];
            if (shows != null && !shows.isEmpty()) {

                for (Show show : shows) {

                    try {

                        // Checked before each show, so the loop stops as soon as the fragment is
                        // gone.
                        if (fragmentRef.get() == null) {
                            break;
                        }

                        // Blocks this worker thread until Glide delivers a 100 by 100 bitmap of
                        // the show's mobile background, which is used only to pick a colour.
                        Bitmap bitmap = Glide.with(fragmentRef.get().getContext())
                                .asBitmap()
                                .load(show.backgroundMobileUrl)
                                .submit(100, 100)
                                .get();

                        // The colour is written onto the Show object itself, and the same list is
                        // returned to onPostExecute with the colours filled in.
                        show.background = new ColorArt(bitmap).getBackgroundColor();

                    } catch (Exception ex) {
                        // A failed download or colour extraction leaves that show's background
                        // unchanged, and the loop goes on with the next show.
                        ex.printStackTrace();
                    }

                }
            }

            return shows;
        }

        /**
         * Runs on the main thread. Hands the list to the adapter and swaps the progress indicator
         * for the list, line and open-section button. It does nothing once the fragment or its
         * views are gone.
         */
        @Override
        protected void onPostExecute(List<Show> shows) {

            if (fragmentRef.get() != null && fragmentRef.get().mShows != null) {
                fragmentRef.get().adapter.setShows(shows);
                fragmentRef.get().mProgress.hide();
                fragmentRef.get().mShows.setVisibility(View.VISIBLE);
                fragmentRef.get().mLine.setVisibility(View.VISIBLE);
                fragmentRef.get().mOpenSection.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Horizontal carousel layout manager that drops negative positions given to scrollToPosition and passes all
     * others to the base class.
     */
    private class CBeebiesCarouselLayoutManager extends CarouselLayoutManager {

        private CBeebiesCarouselLayoutManager() {
            super(CarouselLayoutManager.HORIZONTAL);
        }

        @Override
        public void scrollToPosition(int position) {

            // A negative index, as showShows produces for an empty list, is dropped instead of
            // being passed to the base class.
            if (position < 0) {
                return;
            }

            super.scrollToPosition(position);
        }
    }
}
