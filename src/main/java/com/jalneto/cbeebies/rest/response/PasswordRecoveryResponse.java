/*
 * Response to a password recovery request, carrying a recovery session token alongside
 * BaseResponse's status fields.
 */
package com.jalneto.cbeebies.rest.response;

import com.google.gson.annotations.SerializedName;

public class PasswordRecoveryResponse extends BaseResponse {

    @SuppressWarnings("unused")
    @SerializedName("recover_session_token")
    public String recoverSessionToken;
}
