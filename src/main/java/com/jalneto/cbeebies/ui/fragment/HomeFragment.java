/*
 * Home screen: inflates fragment_home and, once the base class has bound the views, loads the home
 * background image into mBackground at screen size, center-cropped. Menu clicks, long press and
 * the settings tooltip come from BaseHomeFragment.
 */
package com.jalneto.cbeebies.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.jalneto.cbeebies.R;

public class HomeFragment extends BaseHomeFragment {
    AppCompatImageView mBackground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super binds mBackground, so the Glide load must come after this call.
        super.onViewCreated(view, savedInstanceState);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Glide.with(mBackground)
                .load(R.drawable.img_home_background)
                .override(displayMetrics.widthPixels, displayMetrics.heightPixels)
                .centerCrop()
                .into(mBackground);
    }
}
