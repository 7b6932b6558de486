/*
 * Gson-mapped region holding only its name, read from the JSON key "nome".
 */
package com.jalneto.cbeebies.rest.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Region implements Serializable {

    @SerializedName("nome")
    public String name;
}
