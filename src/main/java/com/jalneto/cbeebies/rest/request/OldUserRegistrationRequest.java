/*
 * Registration body that extends the guest form with the stored Android token, package name and
 * subscription id. The public constructor uses the "antigo" profile.
 */
package com.jalneto.cbeebies.rest.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jalneto.cbeebies.preferences.SubscriptionPreferencesManager;

public class OldUserRegistrationRequest extends GuestUserRegistrationRequest {
    @SerializedName("android_token")
    private String androidToken;

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("subscription_id")
    private String subscriptionId;

    public OldUserRegistrationRequest(Context context) {
        this(context, "antigo");
    }

    /**
     * The profile goes to the guest constructor first, which also reads the device name. The same
     * three fields as BaseLoginRequest are then read from preferences.
     */
    OldUserRegistrationRequest(Context context, String type) {
        super(type);

        androidToken = SubscriptionPreferencesManager.getAndroidToken(context);
        packageName = context.getPackageName();
        subscriptionId = SubscriptionPreferencesManager.getSubscriptionId(context);
    }
}
