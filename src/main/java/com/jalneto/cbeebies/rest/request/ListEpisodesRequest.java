/*
 * Media request that also names the show whose episodes are wanted, sent as "show_id".
 */
package com.jalneto.cbeebies.rest.request;

import com.google.gson.annotations.SerializedName;

public class ListEpisodesRequest extends MediaRequest {
    @SerializedName("show_id")
    public int showId;

    public ListEpisodesRequest(String sessionToken, String region, String language, int showId) {
        super(sessionToken, region, language);

        this.showId = showId;
    }
}
