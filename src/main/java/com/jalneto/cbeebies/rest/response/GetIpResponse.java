package com.jalneto.cbeebies.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * Address and country data for the caller. Any field stays null when the server omits it.
 */
public class GetIpResponse extends BaseResponse {

    @SuppressWarnings("unused")
    @SerializedName("user_ip")
    public String userIp;

    @SuppressWarnings("unused")
    @SerializedName("country_lang")
    public String countryLanguage;

    @SerializedName("country_code")
    public String countryCode;

    @SerializedName("country_name")
    public String countryName;

    @SerializedName("country_region")
    public String countryRegion;

    /**
     * The caller is in region when the server gave a region for its address.
     */
    public boolean isInRegion() {
        return countryRegion != null;
    }
}
