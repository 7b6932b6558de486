/*
 * Gson-mapped live stream. Its package-private cdn is read by the Episode constructor that wraps a
 * stream.
 */
package com.jalneto.cbeebies.rest.model;

import com.google.gson.annotations.SerializedName;

public class LiveStream extends BaseBillingModel {
    @SerializedName("background")
    public String background;

    @SerializedName("cdn_stream")
    String cdn;

    @SerializedName("title")
    public String title;
}
