/*
 * Base body that adds a fixed app version and OS code to every subclass request.
 */
package com.jalneto.cbeebies.rest.request;

import com.google.gson.annotations.SerializedName;

public class BaseRequest {
    @SerializedName("versao_app")
    private String appVersion = "2.3.4";

    @SerializedName("os")
    private String os  = "and";
}
