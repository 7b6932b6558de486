/*
 * Email-and-password login body, built on BaseLoginRequest's stored Android token, package name
 * and subscription id. The credentials are stored as given.
 */
package com.jalneto.cbeebies.rest.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UserLogInRequest extends BaseLoginRequest {

    @SerializedName("user_email")
    private String email;

    @SerializedName("user_password")
    private String password;

    public UserLogInRequest(Context context, String email, String password) {
        super(context);

        this.email = email;
        this.password = password;
    }
}
