/*
 * Gson-mapped game entry whose access checks come from BaseBillingModel, with two avatar images to
 * choose between.
 */
package com.jalneto.cbeebies.rest.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Game extends BaseBillingModel {
    @SerializedName("pk")
    public int id;

    @SerializedName("avatar_mobile")
    private String avatarMobile;

    @SerializedName("avatar_mobile_new")
    private String avatarMobileNew;

    @SerializedName("htmlfile")
    public String htmlFileUrl;

    @SerializedName("idioma")
    public String language;

    @SerializedName("novo")
    public boolean isNew;

    @SerializedName("name")
    public String name;

    @SerializedName("regiao")
    public List<Region> region;

    /**
     * Has no SerializedName, so Gson maps it by its field name under default naming.
     */
    public boolean landscape;

    /**
     * Prefers the new avatar. A null or empty avatarMobileNew falls back to avatarMobile, which
     * may itself be null.
     */
    public String getAvatarMobileUrl() {
        if (!TextUtils.isEmpty(avatarMobileNew)) {
            return avatarMobileNew;
        } else {
            return avatarMobile;
        }
    }
}
