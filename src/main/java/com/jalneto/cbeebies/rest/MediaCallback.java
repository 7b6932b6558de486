/*
 * Base Retrofit callback for media requests. Subclasses supply onResponse; on failure it notifies
 * the optional listener and prints the throwable.
 */
package com.jalneto.cbeebies.rest;

import com.jalneto.cbeebies.ui.fragment.BaseFragment;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class MediaCallback<T> implements Callback<T> {

    private final BaseFragment.MediaLoadFailedListener listener;

    /**
     * listener may be null, in which case onFailure only prints the stack trace.
     */
    protected MediaCallback(BaseFragment.MediaLoadFailedListener listener) {
        this.listener = listener;
    }


    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (listener != null) {
            listener.onMediaLoadFailed();
        }
        if (t != null) {
            t.printStackTrace();
        }
    }
}
