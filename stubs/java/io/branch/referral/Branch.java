// Stand-in for the Branch SDK: no link service is asked. initSession resolves the link from the
// intent's data URI itself: each query parameter (as a string), "+clicked_branch_link" and
// "~referring_link"; without data, "+clicked_branch_link" is false. The listener is called at once.
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static Branch instance;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private Branch() {
    }

    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        try {
            if (data != null) {
                if (data.isHierarchical()) {
                    for (String name : data.getQueryParameterNames()) {
                        params.put(name, data.getQueryParameter(name));
                    }
                }
                params.put("+clicked_branch_link", true);
                params.put("~referring_link", data.toString());
            } else {
                params.put("+clicked_branch_link", false);
            }
        } catch (JSONException e) {
            // put only fails for a null name, which a parsed URI does not give
            throw new IllegalStateException(e);
        }
        if (callback != null) {
            callback.onInitFinished(params, null);
        }
        return true;
    }
}
