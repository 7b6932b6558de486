/*
 * Connects AbstractPlayEpisodeActivity to its layout. The constructor looks up each view by id,
 * stores it in the activity's fields and gives the four toolbar buttons click listeners that call
 * the matching click methods. unbind reverses this by clearing the fields and removing the
 * listeners, and it may run only once.
 */
package com.jalneto.cbeebies.ui.activity.player;

import android.support.v7.app.MediaRouteButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;

public class AbstractPlayEpisodeActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is how a second unbind is detected.
   */
  private AbstractPlayEpisodeActivity target;

  /**
   * The button views are kept here so unbind can still remove their listeners after the activity's
   * fields are cleared.
   */
  private View backView;
  private View lockView;
  private View timerView;
  private View castView;

  public AbstractPlayEpisodeActivity_ViewBinding(AbstractPlayEpisodeActivity target,
      View view) {
    this.target = target;

    // The description string names the field in the error raised when a required view is missing.
    target.mLayout = Utils.findRequiredViewAsType(view, R.id.playEpisodeActivity_layout, "field 'mLayout'", FrameLayout.class);
    target.mBackground = Utils.findRequiredViewAsType(view, R.id.playEpisodeActivity_background, "field 'mBackground'", ImageView.class);
    target.mMediaToolbarLayout = Utils.findRequiredViewAsType(view, R.id.media_toolbar_layout, "field 'mMediaToolbarLayout'",
        LinearLayout.class);

    View back = Utils.findRequiredView(view, R.id.media_toolbar_back, "field 'mBack' and method 'onBackButtonClick'");
    target.mBack = Utils.castView(back, R.id.media_toolbar_back, "field 'mBack'", ImageButton.class);
    backView = back;
    // ButterKnife's debouncing listener filters out rapid repeated clicks, so a double tap does
    // not call the handler twice.
    back.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackButtonClick();
      }
    });

    View lock = Utils.findRequiredView(view, R.id.media_toolbar_lock, "field 'mLock' and method 'onLockButtonClick'");
    target.mLock = Utils.castView(lock, R.id.media_toolbar_lock, "field 'mLock'", ImageButton.class);
    lockView = lock;
    lock.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLockButtonClick();
      }
    });

    View timer = Utils.findRequiredView(view, R.id.media_toolbar_timer, "field 'mTimer' and method 'onTimerButtonClick'");
    target.mTimer = Utils.castView(timer, R.id.media_toolbar_timer, "field 'mTimer'", ImageButton.class);
    timerView = timer;
    timer.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTimerButtonClick();
      }
    });

    View cast = Utils.findRequiredView(view, R.id.media_toolbar_cast, "field 'mCast' and method 'onCastButtonClick'");
    target.mCast = Utils.castView(cast, R.id.media_toolbar_cast, "field 'mCast'", MediaRouteButton.class);
    castView = cast;
    cast.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCastButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    AbstractPlayEpisodeActivity target = this.target;
    // A second call throws rather than clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
    target.mBackground = null;
    target.mMediaToolbarLayout = null;
    target.mBack = null;
    target.mLock = null;
    target.mTimer = null;
    target.mCast = null;

    // Listeners are removed so the buttons stop holding the activity through their click handlers.
    backView.setOnClickListener(null);
    backView = null;
    lockView.setOnClickListener(null);
    lockView = null;
    timerView.setOnClickListener(null);
    timerView = null;
    castView.setOnClickListener(null);
    castView = null;
  }
}
