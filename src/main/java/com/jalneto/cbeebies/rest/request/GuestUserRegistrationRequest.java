/*
 * Registration body carrying a profile type and the device name. The no-argument constructor
 * registers a "visitante" profile.
 */
package com.jalneto.cbeebies.rest.request;

import com.google.gson.annotations.SerializedName;
import com.jaredrummler.android.device.DeviceName;

public class GuestUserRegistrationRequest extends BaseRequest {
    @SerializedName("perfil")
    private String profile;

    @SerializedName("device")
    private String device;

    public GuestUserRegistrationRequest() {
        this("visitante");
    }

    /**
     * Package-private, so subclasses can pass a different profile.
     */
    GuestUserRegistrationRequest(String profile) {
        this.profile = profile;
        device = DeviceName.getDeviceName();
    }
}
