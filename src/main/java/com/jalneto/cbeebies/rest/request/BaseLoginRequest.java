/*
 * Request body that adds the stored Android token, package name and subscription id to
 * BaseRequest's version and OS fields.
 */
package com.jalneto.cbeebies.rest.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jalneto.cbeebies.preferences.SubscriptionPreferencesManager;

public class BaseLoginRequest extends BaseRequest {
    @SerializedName("android_token")
    private String androidToken;

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("subscription_id")
    private String subscriptionId;

    /**
     * Package-private, so only subclasses in this package build it. All three values are read
     * once, at construction.
     */
    BaseLoginRequest(Context context) {
        androidToken = SubscriptionPreferencesManager.getAndroidToken(context);
        packageName = context.getPackageName();
        subscriptionId = SubscriptionPreferencesManager.getSubscriptionId(context);
    }
}
