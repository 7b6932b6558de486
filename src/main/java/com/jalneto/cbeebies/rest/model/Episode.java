/*
 * Gson-mapped episode whose access checks come from BaseBillingModel. It can also be built from a
 * LiveStream, so a stream can be handled as an episode.
 */
package com.jalneto.cbeebies.rest.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Episode extends BaseBillingModel implements Serializable {
    @SerializedName("pk")
    public int id;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("avatar_mobile")
    public String avatarMobile;

    @SerializedName("cdn")
    public String cdn;

    @SerializedName("idioma")
    public String language;

    @SerializedName("novo")
    public boolean isNew;

    @SerializedName("nome")
    public String name;

    @SerializedName("regiao")
    public List<Region> region;

    /**
     * Copies only the stream's CDN address and receipt status. Billing is not copied, so isFree is
     * false and canAccess rests on the receipt or the promo pin.
     */
    public Episode(LiveStream liveStream) {
        this.cdn = liveStream.cdn;
        setReceiptStatus(liveStream.getReceiptStatus());
    }
}
