/*
 * Request body for media listings, carrying session token, region, language and an access token
 * picked by build flavor.
 */
package com.jalneto.cbeebies.rest.request;

import com.google.gson.annotations.SerializedName;
import com.jalneto.cbeebies.utils.FlavorUtils;

public class MediaRequest {
    @SerializedName("session_token")
    public String sessionToken;

    @SerializedName("regiao")
    public String region;

    @SerializedName("idioma")
    public String language;

    /**
     * Chosen once per instance from FlavorUtils.isSecondaryFlavor. The static constants it reads
     * are compile-time constants, so they are already set when instance fields initialize.
     */
    @SerializedName("access_token")
    private String accessToken = FlavorUtils.isSecondaryFlavor() ?
            SECONDARY_ACCESS_TOKEN : DEFAULT_ACCESS_TOKEN;

    private static final String DEFAULT_ACCESS_TOKEN =
            "<DEFAULT_ACCESS_TOKEN>";

    private static final String SECONDARY_ACCESS_TOKEN =
            "<SECONDARY_ACCESS_TOKEN>";

    public MediaRequest(String sessionToken, String region, String language) {
        this.sessionToken = sessionToken;
        this.region = region;
        this.language = language;
    }
}
