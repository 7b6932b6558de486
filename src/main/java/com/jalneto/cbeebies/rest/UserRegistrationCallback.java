/*
 * Retrofit callback for registration and login calls that turns the outcome into one validated
 * flag. On success it stores the authentication response with the guest flag while the context is
 * still reachable. It then tells the optional listener the result, and network failures report
 * false.
 */
package com.jalneto.cbeebies.rest;

import android.content.Context;

import com.jalneto.cbeebies.preferences.UserPreferencesManager;
import com.jalneto.cbeebies.rest.response.AuthenticationResponse;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UserRegistrationCallback implements Callback<AuthenticationResponse> {

    private final WeakReference<Context> contextRef;
    private final boolean guest;
    private final OnValidatingSessionListener listener;

    UserRegistrationCallback(Context context, boolean guest, OnValidatingSessionListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.guest = guest;
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<AuthenticationResponse> call,
                           Response<AuthenticationResponse> response) {
        AuthenticationResponse responseData = response.body();
        // A body that reports no success counts as not validated, and so does a non-2xx reply,
        // whose body is null.
        boolean validated = responseData != null && responseData.isSuccess();
        // If the context was collected, storage is skipped, but the listener is still told that
        // validation succeeded.
        if (contextRef.get() != null && validated) {
            UserPreferencesManager.saveAuthentication(contextRef.get(), responseData, guest);
        }
        if (listener != null) {
            listener.onValidated(validated);
        }
    }

    @Override
    public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
        if (listener != null) {
            listener.onValidated(false);
        }
        t.printStackTrace();
    }
}
