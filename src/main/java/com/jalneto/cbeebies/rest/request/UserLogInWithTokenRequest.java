/*
 * Login body that sends a saved user token in place of credentials, alongside BaseLoginRequest's
 * stored fields.
 */
package com.jalneto.cbeebies.rest.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UserLogInWithTokenRequest extends BaseLoginRequest {

    @SerializedName("user_token")
    private String userToken;

    public UserLogInWithTokenRequest(Context context, String userToken) {
        super(context);

        this.userToken = userToken;
    }
}
