/*
 * Callback that the episode and game adapters invoke when the thumbnail of a locked card is
 * tapped.
 */
package com.jalneto.cbeebies.ui.adapter;

public interface OnLockedMediaClickListener {
  void onLockedMediaClick();
}
