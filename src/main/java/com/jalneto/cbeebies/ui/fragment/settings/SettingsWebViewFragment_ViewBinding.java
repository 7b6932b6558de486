/*
 * Looks up the fragment's layout views by id and assigns them to its fields. Taps on the back and
 * forward buttons are sent to the fragment's onClick. Each lookup fails with a message naming the
 * field if the view is missing or of the wrong type. The two clickable views are kept so unbind
 * can detach their listeners and clear every field it set.
 */
package com.jalneto.cbeebies.ui.fragment.settings;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;
import com.wang.avi.AVLoadingIndicatorView;

import im.delight.android.webview.AdvancedWebView;

public class SettingsWebViewFragment_ViewBinding implements Unbinder {
  private SettingsWebViewFragment target;

  private View backClickView;
  private View forwardClickView;

  /**
   * source is the root inflated in onCreateView; all five ids must exist under it.
   */
  public SettingsWebViewFragment_ViewBinding(final SettingsWebViewFragment target, View source) {
    this.target = target;

    target.mProgress = Utils.findRequiredViewAsType(source, R.id.settings_progress, "field 'mProgress'", AVLoadingIndicatorView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.settings_web_view, "field 'mWebView'", AdvancedWebView.class);
    target.mButtonsBar = Utils.findRequiredViewAsType(source, R.id.settings_buttons_bar, "field 'mButtonsBar'", LinearLayout.class);
    View view;
    // One view serves both as the mBack field and as a click source, hence the combined
    // description used in error messages.
    view = Utils.findRequiredView(source, R.id.settings_back, "field 'mBack' and method 'onClick'");
    target.mBack = Utils.castView(view, R.id.settings_back, "field 'mBack'", ImageButton.class);
    backClickView = view;
    // The debouncing listener ignores a tap that arrives while an earlier one is still pending, so
    // a quick double tap moves history by only one step.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The forward button is set up the same way as back, and both route to the same onClick, which
    // tells them apart by id.
    view = Utils.findRequiredView(source, R.id.settings_forward, "field 'mForward' and method 'onClick'");
    target.mForward = Utils.castView(view, R.id.settings_forward, "field 'mForward'", ImageButton.class);
    forwardClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsWebViewFragment target = this.target;
    // Unbinding twice is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgress = null;
    target.mWebView = null;
    target.mButtonsBar = null;
    target.mBack = null;
    target.mForward = null;

    // Listeners are removed so the views no longer refer to the fragment through the anonymous
    // classes.
    backClickView.setOnClickListener(null);
    backClickView = null;
    forwardClickView.setOnClickListener(null);
    forwardClickView = null;
  }
}
