/*
 * Full registration body using the "normal" profile, adding email, password and a stored user
 * token.
 */
package com.jalneto.cbeebies.rest.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jalneto.cbeebies.preferences.UserPreferencesManager;

public class UserRegistrationRequest extends OldUserRegistrationRequest {
    @SerializedName("email")
    private String email;

    @SerializedName("senha")
    private String password;

    @SerializedName("guess_token")
    private String guestToken;

    public UserRegistrationRequest(Context context, String email, String password) {
        super(context, "normal");

        this.email = email;
        this.password = password;
        // Read from UserPreferencesManager at construction and sent under the key "guess_token".
        guestToken = UserPreferencesManager.getUserToken(context);
    }
}
