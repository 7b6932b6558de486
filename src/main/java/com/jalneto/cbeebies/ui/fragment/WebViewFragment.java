/*
 * Hosts a game's web page in an AdvancedWebView and reports how long it was played. newInstance
 * stores the name, URL and landscape flag as arguments. onCreateView binds the views and calls
 * setupWebView, which shows the progress and loads the URL. When a page finishes, onPageLoaded
 * hides the progress, shows the web view, restarts the play timer and tells the host's
 * OnPageFinishedListener; onDestroy reports the elapsed seconds. Pause, resume, activity results
 * and destruction are passed on to the web view.
 */
package com.jalneto.cbeebies.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.utils.AnalyticsUtils;
import com.wang.avi.AVLoadingIndicatorView;

import im.delight.android.webview.AdvancedWebView;

import java.lang.ref.WeakReference;

public class WebViewFragment extends BaseFragment {
    public interface OnPageFinishedListener {
        void onPageFinished();
    }

    /**
     * Argument keys written by newInstance and read back through getArguments.
     */
    private static final String KEY_GAME_NAME = "key_game_name";
    private static final String KEY_URL = "key_url";
    private static final String KEY_LANDSCAPE = "key_landscape";

    private Unbinder unbinder;
    private OnPageFinishedListener pageFinishedListener;
    /**
     * Time of the latest page finish. It stays 0 until a page has loaded, and trackPlayTime uses
     * that to skip reporting.
     */
    private long startTime;

    AVLoadingIndicatorView mProgress;
    AdvancedWebView mWebView;


    /**
     * Values go into the arguments Bundle rather than into fields, so Android restores them if it
     * recreates the fragment.
     */
    public static WebViewFragment newInstance(String gameName, String url, boolean isLandscape) {
        Bundle args = new Bundle();
        args.putString(KEY_GAME_NAME, gameName);
        args.putString(KEY_URL, url);
        args.putBoolean(KEY_LANDSCAPE, isLandscape);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void setupWebView() {
        // The web view listener reaches the fragment only through this weak reference, so page
        // events are ignored once the fragment has been collected.
        final WeakReference<WebViewFragment> fragmentRef = new WeakReference<>(this);
        this.mProgress.show();
        this.mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.mWebView.setListener(getActivity(), new AdvancedWebView.Listener() {
            @Override
            public void onPageStarted(String url, Bitmap favicon) {}

            @Override
            public void onPageFinished(String url) {
                if (null != fragmentRef.get()) {
                    fragmentRef.get().onPageLoaded();
                }
            }

            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {}

            @Override
            public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {}

            @Override
            public void onExternalPageRequest(String url) {}
        });
        // Without arguments nothing is loaded, and the progress indicator stays visible.
        if (null != getArguments()) {
            this.mWebView.loadUrl(getArguments().getString(KEY_URL));
        }
    }

    private void trackPlayTime() {
        if (null != getArguments() && 0 != this.startTime) {
            // Whole seconds since the last onPageLoaded; for example, 95400 ms gives 95. Nothing is
            // reported before a page has loaded.
            AnalyticsUtils.trackPlayDuration(getArguments().getString(KEY_GAME_NAME), ((System.currentTimeMillis() - this.startTime) / 1000L), false);
        }
    }

    private void onPageLoaded() {
        // A static counter shared by all instances, raised on every finished page.
        AnalyticsUtils.pageLoadCount++;

        this.startTime = System.currentTimeMillis();

        this.mProgress.hide();
        this.mWebView.setVisibility(View.VISIBLE);

        if (null != this.pageFinishedListener) {
            this.pageFinishedListener.onPageFinished();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        this.mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.pageFinishedListener = (WebViewFragment.OnPageFinishedListener) getActivity();
        } catch (ClassCastException exception) {
            this.pageFinishedListener = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        this.unbinder = ButterKnife.bind(this, view);

        // Runs after binding, because it uses mProgress and mWebView.
        setupWebView();

        return view;
    }

    @Override
    public void onDestroy() {
        // Play time is reported first, then the web view is torn down.
        trackPlayTime();

        if (null != this.mWebView) {
            this.mWebView.onDestroy();
        }

        super.onDestroy();
        // Views are unbound last, after the web view has been destroyed.
        this.unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.pageFinishedListener = null;
    }

    @Override
    public void onPause() {
        // The web view is paused before the fragment pauses and resumed after it resumes.
        this.mWebView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mWebView.onResume();
    }
}
