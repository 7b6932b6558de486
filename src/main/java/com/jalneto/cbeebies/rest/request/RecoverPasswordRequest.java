/*
 * Body pairing a new password with a recovery session token, plus BaseRequest's version and OS.
 */
package com.jalneto.cbeebies.rest.request;

import com.google.gson.annotations.SerializedName;

public class RecoverPasswordRequest extends BaseRequest {

    @SerializedName("new_password")
    private String newPassword;

    @SerializedName("recover_session_token")
    private String recoverSessionToken;

}
