package com.jalneto.cbeebies.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * Does not extend BaseResponse. Here status is a string such as "success", not a numeric code.
 */
public class ValidatePromoCodeResponse {
    @SerializedName("status")
    public String status;

    @SerializedName("message")
    public String message;

    @SuppressWarnings("unused")
    @SerializedName("pin")
    public String pin;

    @SuppressWarnings("unused")
    @SerializedName("promocode")
    public String promoCode;

    /**
     * Checks if promo code expired.
     *
     * @return true if promo code expired, otherwise false.
     */
    public boolean isPromoCodeExpired() {
        // All message checks are null-safe, exact and case-sensitive. An unknown message makes
        // every check false.
        return message != null && message.equals("promocode expired");
    }


    /**
     * Checks if promo code not found.
     *
     * @return true if promo code not found, otherwise false.
     */
    public boolean isPromoCodeNotFound() {
        return message != null && message.equals("promocode not found");
    }

    /**
     * Checks if user entered wrong pin.
     *
     * @return true if user entered wrong pin, otherwise false.
     */
    public boolean isWrongPin() {
        return message != null && message.equals("wrong pin");
    }

    /**
     * Checks if response is success.
     *
     * @return true if response is success, otherwise false.
     */
    public boolean isSuccess() {
        // Depends only on status. Message may still hold text on success.
        return status != null && status.equals("success");
    }
}
