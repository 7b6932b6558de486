package com.jalneto.cbeebies.rest.response;

import com.google.gson.annotations.SerializedName;

public class AuthenticationResponse extends BaseResponse {
    @SerializedName("session_token")
    public String sessionToken;

    @SuppressWarnings("unused")
    @SerializedName("user_role")
    public String userRole;

    @SuppressWarnings("unused")
    @SerializedName("user_token")
    public String userToken;

    /**
     * Checks if response is conflict.
     *
     * @return true if response is conflict, otherwise false.
     */
    public boolean isConflict() {
        // Reads the status field from the body, not from the HTTP layer. 409 marks a conflict.
        return status == 409;
    }
}
