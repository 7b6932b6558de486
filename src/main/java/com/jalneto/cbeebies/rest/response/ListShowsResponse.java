/*
 * Response listing shows under the key "shows", with BaseResponse's status and detail checks.
 */
package com.jalneto.cbeebies.rest.response;

import com.google.gson.annotations.SerializedName;
import com.jalneto.cbeebies.rest.model.Show;

import java.util.List;

public class ListShowsResponse extends BaseResponse {
    @SuppressWarnings("unused")
    @SerializedName("shows")
    public List<Show> shows;
}
