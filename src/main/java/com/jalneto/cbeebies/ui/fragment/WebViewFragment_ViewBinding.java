/*
 * Fills WebViewFragment's progress indicator and web view from their layout ids and nulls them on
 * unbind. A missing or mistyped view fails at bind time, and a second unbind throws.
 */
package com.jalneto.cbeebies.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;
import com.wang.avi.AVLoadingIndicatorView;

import im.delight.android.webview.AdvancedWebView;

public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
    this.target = target;

    target.mProgress = Utils.findRequiredViewAsType(source, R.id.webViewFragment_progress, "field 'mProgress'", AVLoadingIndicatorView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webViewFragment_webView, "field 'mWebView'", AdvancedWebView.class);
  }

  @Override
  public void unbind() {
    WebViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgress = null;
    target.mWebView = null;
  }
}
