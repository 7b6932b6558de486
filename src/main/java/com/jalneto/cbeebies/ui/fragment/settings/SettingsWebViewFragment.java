/*
 * Loads a URL passed in the arguments into an AdvancedWebView and keeps a loading indicator up
 * until the page finishes. When a page finishes, injected JavaScript strips the page header,
 * promoted shows, sub-navigation and footer. Then the web view and a back/forward bar are
 * revealed, with each button enabled to match the history. The generated view binding sends button
 * taps to onClick, and a host can call goBackIfPossible to step back in history. The fragment's
 * pause, resume, destroy and activity-result calls are passed on to the web view.
 */
package com.jalneto.cbeebies.ui.fragment.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.ui.fragment.BaseFragment;
import com.wang.avi.AVLoadingIndicatorView;

import im.delight.android.webview.AdvancedWebView;

import java.lang.ref.WeakReference;

/**
 * Shows the page given in the arguments in a web view.
 */
public class SettingsWebViewFragment extends BaseFragment {

    /**
     * These five view fields are filled in by SettingsWebViewFragment_ViewBinding in onCreateView
     * and set back to null by unbind in onDestroy. They are package-private so the binding can
     * assign them.
     */
    AVLoadingIndicatorView mProgress;

    AdvancedWebView mWebView;

    LinearLayout mButtonsBar;

    ImageButton mBack;

    ImageButton mForward;

    private Unbinder unbinder;

    /**
     * Stores the URL under "key_url". setupWebView reads that key back, so the fragment needs
     * arguments created here.
     */
    public static SettingsWebViewFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("key_url", url);

        SettingsWebViewFragment fragment = new SettingsWebViewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Runs from onCreateView after binding, so every view field is set. onPageFinished fires for
     * each completed navigation, including back and forward steps, so the chrome is stripped and
     * the button states refreshed after every one.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        final WeakReference<SettingsWebViewFragment> weakSelf
                = new WeakReference<>(this);
        mProgress.show();

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        mWebView.setListener(getActivity(), new AdvancedWebView.Listener() {
            @Override
            public void onPageStarted(String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(String url) {
                // weakSelf is read before acting, so nothing happens when it no longer yields the
                // fragment.
                if (weakSelf.get() != null) {
                    weakSelf.get().removePageChrome();
                    weakSelf.get().showContent();
                }
            }

            @Override
            public void onExternalPageRequest(String url) {

            }

            @Override
            public void onPageError(int errorCode,
                                    String description,
                                    String failingUrl) {

            }

            @Override
            public void onDownloadRequested(String url,
                                            String suggestedFilename,
                                            String mimeType,
                                            long contentLength,
                                            String contentDisposition,
                                            String userAgent) {

            }
        });
        mWebView.loadUrl(getArguments().getString(
                "key_url"));
    }

    /**
     * All statements go into one javascript: URL that runs in the current page. Each statement
     * removes only the first element with that class, and a page without one skips it.
     */
    private void removePageChrome() {
        // Each removal sits in its own try/catch. When a class has no match, indexing [0] gives
        // undefined and calling remove on it throws, and the catch keeps the later statements
        // running.
        String javaScript = "javascript:";

        // White background
        javaScript += "document.body.style.background = '#FFF';";

        // Remove header
        javaScript += "try { document.getElementsByClassName('page-header')"
                + "[0].remove(); } catch (e) {}";

        // Remove promoted shows
        javaScript += "try { document.getElementsByClassName('promoted-shows')"
                + "[0].remove(); } catch (e) {}";

        // Remove navigation
        javaScript += "try { document.getElementsByClassName('sub-nav')"
                + "[0].remove(); } catch (e) {}";

        // Remove footer
        javaScript += "try { document.getElementsByClassName('page-footer')"
                + "[0].remove(); } catch (e) {}";

        mWebView.loadUrl(javaScript);
    }

    /**
     * Enabled states reflect the history at the moment this runs. For example, after the first
     * page both buttons are disabled, and after following one link Back becomes enabled.
     */
    private void showContent() {
        mProgress.hide();

        mWebView.setVisibility(View.VISIBLE);

        mButtonsBar.setVisibility(View.VISIBLE);
        mBack.setEnabled(mWebView.canGoBack());
        mForward.setEnabled(mWebView.canGoForward());
    }

    /**
     * Returns true only when it used up a history step. It returns false when the view fields have
     * been cleared or there is nothing to go back to, leaving the back press to the caller.
     */
    public boolean goBackIfPossible() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();

            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the web view so it can handle results of requests it started.
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Invoked by the binding's click listeners for the two bar buttons; any other id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings_back:
                mWebView.goBack();
                break;
            case R.id.settings_forward:
                mWebView.goForward();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_settings_web_view,
                                     container,
                                     false);

        // Binding must come before setupWebView, which uses every bound field.
        unbinder = ButterKnife.bind(this, view);

        setupWebView();

        return view;
    }

    @Override
    public void onDestroy() {
        // mWebView is null when no view was ever created or the bindings were already cleared.
        if (mWebView != null) {
            mWebView.onDestroy();
        }

        super.onDestroy();
        // Unbinding happens here, after the web view is destroyed, because unbind clears mWebView.
        // A second unbind throws IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        // The web view is paused before the fragment's own pause and resumed after the fragment's
        // resume, so the two calls mirror each other.
        mWebView.onPause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }
}
