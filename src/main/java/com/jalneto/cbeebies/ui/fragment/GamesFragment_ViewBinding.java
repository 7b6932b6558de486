/*
 * Binding for GamesFragment, layered over the section and base bindings. The parent constructors
 * run first, then this one fills the games views and wires media_timer to onTimerButtonClick.
 * unbind reverses this, clearing these fields and the timer listener before delegating to the
 * parent, so each level clears only its own part.
 */
package com.jalneto.cbeebies.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class GamesFragment_ViewBinding extends BaseSectionFragment_ViewBinding {
  private GamesFragment target4;

  private View timerView;

  public GamesFragment_ViewBinding(final GamesFragment target, View source) {
    super(target, source);

    this.target4 = target;

    // Sets GamesFragment's own mContent, which hides the base field of the same name; the base
    // binding has already filled that one from the same id.
    target.mContent = Utils.findRequiredViewAsType(source, R.id.home_content, "field 'mContent'", FrameLayout.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", AVLoadingIndicatorView.class);
    target.mGames = Utils.findRequiredViewAsType(source, R.id.games, "field 'mGames'", RecyclerView.class);
    target.mLine = Utils.findRequiredViewAsType(source, R.id.line, "field 'mLine'", ImageView.class);
    // open_section is also looked up by the parent binding for its click handler; here it is kept
    // as a field so that showGames can reveal it.
    target.mOpenSection = Utils.findRequiredViewAsType(source, R.id.open_section, "field 'mOpenSection'", ImageButton.class);
    View view;
    view = Utils.findRequiredView(source, R.id.media_timer, "field 'mTimer' and method 'onTimerButtonClick'");
    // One lookup serves both the field and the click listener, and castView checks that the view
    // is an ImageButton.
    target.mTimer = Utils.castView(view, R.id.media_timer, "field 'mTimer'", ImageButton.class);
    timerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimerButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    GamesFragment target = this.target4;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target4 = null;

    target.mContent = null;
    target.mProgress = null;
    target.mGames = null;
    target.mLine = null;
    target.mOpenSection = null;
    target.mTimer = null;

    timerView.setOnClickListener(null);
    timerView = null;

    super.unbind();
  }
}
