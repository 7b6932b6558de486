/*
 * Response carrying the live streams list from the JSON key "streams", plus BaseResponse's status
 * fields.
 */
package com.jalneto.cbeebies.rest.response;

import com.google.gson.annotations.SerializedName;
import com.jalneto.cbeebies.rest.model.LiveStream;

import java.util.List;

public class ListLiveStreamsResponse extends BaseResponse {
    @SuppressWarnings("unused")
    @SerializedName("streams")
    public List<LiveStream> liveStreams;
}
