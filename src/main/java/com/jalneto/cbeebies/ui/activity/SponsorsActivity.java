/*
 * Gate screen that checks the device's location before opening the home screen. onCreate draws a
 * screen-sized background and calls checkLocation. When offline, it shows a no-internet dialog;
 * otherwise the IP lookup decides. A reply that is in region saves the location and opens
 * HomeActivity, passing the Branch deep link as a promo code when there is one. A reply out of
 * region, an empty body or a failed call shows a dialog whose only button closes the activity.
 */
package com.jalneto.cbeebies.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;

import com.bumptech.glide.Glide;
import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.preferences.UserPreferencesManager;
import com.jalneto.cbeebies.rest.RestService;
import com.jalneto.cbeebies.rest.response.GetIpResponse;
import com.jalneto.cbeebies.ui.dialog.NoInternetDialog;
import com.jalneto.cbeebies.utils.AnalyticsUtils;
import com.jalneto.cbeebies.utils.BranchUtils;
import com.jalneto.cbeebies.utils.InternetUtils;
import com.jalneto.cbeebies.utils.LanguageUtils;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SponsorsActivity extends BaseActivity {

    /**
     * The dialog cannot be cancelled and ignores touches outside it, so OK, which finishes, is the
     * only way out. Nothing is shown if the activity is already finishing.
     */
    private void showNotLocatedDialog() {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.user_not_located_dialog_title);
        builder.setMessage(R.string.user_not_located_dialog_message);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> finish());
        builder.setCancelable(false);
        Dialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * The promo code is the deep link carried by this activity's own intent, and null means a
     * plain start.
     */
    private void openHome() {
        String promoCode = BranchUtils.getDeepLink(getIntent());
        if (promoCode == null) {
            HomeActivity.start(this);
        } else {
            HomeActivity.startWithPromoCode(this, promoCode);
        }
    }

    private void checkLocation() {
        // The offline dialog's button also finishes, so no lookup is tried without a connection.
        if (InternetUtils.isOffline(this)) {
            if (!isFinishing()) {
                new NoInternetDialog(this,
                        (dialog, which) -> finish()).show();
            }
        } else {
            final WeakReference<Activity> activity = new WeakReference<>(this);
            RestService.getInstance().getIp(new Callback<GetIpResponse>() {
                @Override
                public void onResponse(Call<GetIpResponse> call, Response<GetIpResponse> response) {
                    if (activity.get() != null) {
                        // Retrofit gives a null body for an unsuccessful HTTP reply, which falls
                        // to the not-located branch without tracking.
                        GetIpResponse ipResponse = response.body();
                        if (ipResponse != null && ipResponse.isInRegion()) {
                            UserPreferencesManager.saveLocation(activity.get(), ipResponse);
                            String country = LanguageUtils.getCountryName(activity.get(), ipResponse.countryCode);
                            if(country!=null){
                                AnalyticsUtils.trackEvent("App","Opened the app", country);
                            }
                            openHome();
                            finish();
                        } else {
                            //Track the location
                            if(ipResponse!=null){
                                AnalyticsUtils.trackEvent("App","Out of region", ipResponse.countryCode);
                            }
                            showNotLocatedDialog();
                        }
                        // Drops the reference once the reply has been handled.
                        activity.clear();
                    }
                }

                @Override
                public void onFailure(Call<GetIpResponse> call, Throwable throwable) {
                    if (activity.get() != null) {
                        showNotLocatedDialog();
                        activity.clear();
                    }
                    // The stack trace is logged whether or not the activity is still alive.
                    throwable.printStackTrace();
                }
            });
        }
    }

    private void loadBackground() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The image is sized to the display in pixels and centre-cropped, so Glide decodes the
        // drawable at screen size instead of at its full resolution.
        Glide.with(this)
                .load(R.drawable.img_sponsors_background)
                .override(metrics.widthPixels, metrics.heightPixels)
                .centerCrop()
                .into((AppCompatImageView) findViewById(R.id.sponsors_background));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsors);
        loadBackground();
        // This runs on every creation, so a recreated activity repeats the lookup.
        checkLocation();
    }

    @Override
    protected void onResume(){
        super.onResume();
        AnalyticsUtils.trackScreen(this,"Sponsor");
    }

}
