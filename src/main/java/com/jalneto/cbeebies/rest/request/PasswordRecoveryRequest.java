/*
 * Password recovery body sending only the user's email, as "user_email". It does not extend
 * BaseRequest.
 */
package com.jalneto.cbeebies.rest.request;

import com.google.gson.annotations.SerializedName;

public class PasswordRecoveryRequest {

    @SerializedName("user_email")
    private String email;

    @SuppressWarnings("unused")
    public PasswordRecoveryRequest(String email) {
        this.email = email;
    }
}
