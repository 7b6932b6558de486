/*
 * Base for this package's fragments: onCreate calls LanguageUtils.applyLocale with the fragment's
 * context, and MediaLoadFailedListener is the callback type that the section fragments look up on
 * their activity.
 */
package com.jalneto.cbeebies.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalneto.cbeebies.utils.LanguageUtils;

public class BaseFragment extends Fragment {
    public interface MediaLoadFailedListener {
        void onMediaLoadFailed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LanguageUtils.applyLocale(getContext());
    }
}
