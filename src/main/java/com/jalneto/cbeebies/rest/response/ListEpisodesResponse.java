/*
 * Response listing episodes. Each Episode's billing and access checks come from BaseBillingModel.
 */
package com.jalneto.cbeebies.rest.response;

import com.google.gson.annotations.SerializedName;
import com.jalneto.cbeebies.rest.model.Episode;

import java.util.List;

public class ListEpisodesResponse extends BaseResponse {
    @SuppressWarnings("unused")
    @SerializedName("episodes")
    public List<Episode> episodes;
}
