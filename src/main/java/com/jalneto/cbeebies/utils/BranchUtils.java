package com.jalneto.cbeebies.utils;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Carries the promo code of a Branch deep link from the splash screen to the screens after it.
 */
public class BranchUtils {

    private static final String KEY_DEEP_LINK = "key_deep_link";

    /**
     * Builds an intent for the given screen with the deep link, when there is one.
     */
    public static Intent createIntent(Context context, Class<?> cls, String linkUrl) {
        Intent intent = new Intent(context, cls);
        if (linkUrl != null) {
            intent.putExtra(KEY_DEEP_LINK, linkUrl);
        }
        return intent;
    }

    /**
     * Returns the deep link put in by createIntent, null if none.
     */
    public static String getDeepLink(Intent intent) {
        return intent == null ? null : intent.getStringExtra(KEY_DEEP_LINK);
    }

    /**
     * Returns the promo code carried by the "promo_code" parameter of a clicked Branch link; null
     * when no link was clicked or it carries no code.
     */
    public static String parseDeepLink(JSONObject referringParams) {
        if (referringParams == null || !referringParams.optBoolean("+clicked_branch_link", false)) {
            return null;
        }
        String promoCode = referringParams.optString("promo_code", "");
        return promoCode.isEmpty() ? null : promoCode;
    }
}
