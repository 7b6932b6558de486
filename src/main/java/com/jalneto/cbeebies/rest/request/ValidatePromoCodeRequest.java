/*
 * Body for checking a promo code, with an optional pin.
 */
package com.jalneto.cbeebies.rest.request;

import com.google.gson.annotations.SerializedName;

public class ValidatePromoCodeRequest {

    @SerializedName("token")
    private final String token;

    @SerializedName("pin")
    private final String pin;

    /**
     * Without a pin, the pin field holds the string "False" rather than null.
     */
    public ValidatePromoCodeRequest(String promoCode) {
        this(promoCode, "False");
    }

    public ValidatePromoCodeRequest(String promoCode, String pin) {
        this.token = promoCode;
        this.pin = pin;
    }
}
