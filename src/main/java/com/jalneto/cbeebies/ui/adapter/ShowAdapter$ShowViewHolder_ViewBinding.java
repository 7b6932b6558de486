/*
 * Binds the thumb field of a ShowAdapter.ShowViewHolder to the show_thumb image in the item view
 * when constructed, and clears it on unbind. The stored target is nulled on the first unbind, so a
 * second call throws IllegalStateException.
 */
package com.jalneto.cbeebies.ui.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalneto.cbeebies.R;

public class ShowAdapter$ShowViewHolder_ViewBinding implements Unbinder {
  private ShowAdapter.ShowViewHolder target;

  public ShowAdapter$ShowViewHolder_ViewBinding(ShowAdapter.ShowViewHolder target, View source) {
    this.target = target;

    // The required lookup throws if show_thumb is absent from the item layout or is not an
    // AppCompatImageView.
    target.thumb = Utils.findRequiredViewAsType(source, R.id.show_thumb, "field 'thumb'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    ShowAdapter.ShowViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumb = null;
  }
}
