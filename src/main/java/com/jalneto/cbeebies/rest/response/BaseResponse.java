package com.jalneto.cbeebies.rest.response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName("message")
    public String message;

    @SerializedName("status")
    public int status;

    @SerializedName("detail")
    public String detail;

    @SuppressWarnings("unused")
    @SerializedName("receipt_status")
    public int receiptStatus;

    /**
     * Checks if response is session expired.
     *
     * @return true if response is session expired, otherwise false.
     */
    public boolean isSessionExpired() {
        // Exact, case-sensitive match on the server's detail text. Any change in wording stops
        // this detection.
        return detail != null && detail.equals("Session expired, please login again.");
    }

    /**
     * Checks if response is not found.
     *
     * @return true if response is not found, otherwise false.
     */
    public boolean isNotFound() {
        return status == 404;
    }

    /**
     * Checks if response is success.
     *
     * @return true if response is success, otherwise false.
     */
    public boolean isSuccess() {
        // Both 200 and 201 count as success. Any other status, including 0 when the key is absent,
        // does not.
        return status == 200 || status == 201;
    }
}
