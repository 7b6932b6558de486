/*
 * Looks up the episode screen's views by id and assigns them to the fragment's fields. Taps on the
 * back and timer buttons go to the fragment's matching methods. Each lookup fails with a message
 * naming the field if the view is missing or of the wrong type. unbind clears every field it set
 * and detaches both listeners, and it can run only once.
 */
package com.jalneto.cbeebies.ui.fragment.show;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class EpisodesFragment_ViewBinding implements Unbinder {
  private EpisodesFragment target;

  private View backClickView;
  private View timerClickView;

  /**
   * source is the root inflated in EpisodesFragment.onCreateView; all five ids must exist under
   * it.
   */
  public EpisodesFragment_ViewBinding(final EpisodesFragment target, View source) {
    this.target = target;

    target.mProgress = Utils.findRequiredViewAsType(source, R.id.episodes_progress, "field 'mProgress'", AVLoadingIndicatorView.class);
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.episodes_background, "field 'mBackground'", ImageView.class);
    target.mEpisodes = Utils.findRequiredViewAsType(source, R.id.episodes_list, "field 'mEpisodes'", RecyclerView.class);
    View view;
    // One view serves both as the mBack field and as the click source for onBackButtonClick.
    view = Utils.findRequiredView(source, R.id.episodes_back, "field 'mBack' and method 'onBackButtonClick'");
    target.mBack = Utils.castView(view, R.id.episodes_back, "field 'mBack'", ImageButton.class);
    backClickView = view;
    // The debouncing listener drops a tap that arrives while an earlier one is still pending.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackButtonClick();
      }
    });
    // The timer button is set up the same way and sends taps to onTimerButtonClick.
    view = Utils.findRequiredView(source, R.id.episodes_timer, "field 'mTimer' and method 'onTimerButtonClick'");
    target.mTimer = Utils.castView(view, R.id.episodes_timer, "field 'mTimer'", ImageButton.class);
    timerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTimerButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    EpisodesFragment target = this.target;
    // A second unbind is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgress = null;
    target.mBackground = null;
    target.mEpisodes = null;
    target.mBack = null;
    target.mTimer = null;

    // Clearing the listeners stops the views from referring to the fragment after it is unbound.
    backClickView.setOnClickListener(null);
    backClickView = null;
    timerClickView.setOnClickListener(null);
    timerClickView = null;
  }
}
