/*
 * Gson-mapped show entry. Unlike episodes and games, it has no billing fields.
 */
package com.jalneto.cbeebies.rest.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Show implements Serializable {
    @SerializedName("pk")
    public int id;

    @SerializedName("nome")
    public String name;

    @SerializedName("background_mobile")
    public String backgroundMobileUrl;

    @SerializedName("avatar_mobile_new")
    public String avatarMobileNewUrl;

    @SerializedName("regiao")
    public List<Region> region;

    /**
     * Has no SerializedName, so Gson maps it by field name. Being an Integer, it stays null when
     * absent.
     */
    public Integer background;

    public String type;
}
