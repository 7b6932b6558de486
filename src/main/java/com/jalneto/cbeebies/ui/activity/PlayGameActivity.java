/*
 * Hosts one WebViewFragment that plays a game page, launched through start() with the game name,
 * URL and orientation flag as extras. onCreate inflates the layout, binds the back button and
 * places the fragment in playGameActivity_content. The fragment reports back through
 * onPageFinished, which reveals the back button, and activity results are passed on to it.
 */
package com.jalneto.cbeebies.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.ui.fragment.WebViewFragment;
import com.jalneto.cbeebies.utils.AnalyticsUtils;

public class PlayGameActivity extends BaseTimerActivity implements WebViewFragment.OnPageFinishedListener {

    ImageButton mBack;

    private WebViewFragment webViewFragment;

    /**
     * addWebViewFragment reads these extras back under the same keys, and the landscape flag falls
     * back to true when it is absent.
     */
    public static void start(Context context, String name, String url, boolean horizontal) {
        Intent intent = new Intent(context, PlayGameActivity.class);
        intent.putExtra("key_game_name", name);
        intent.putExtra("key_url", url);
        intent.putExtra("key_landscape", horizontal);
        context.startActivity(intent);
    }

    private void addWebViewFragment() {
        Intent intent = getIntent();
        webViewFragment = WebViewFragment.newInstance(intent.getStringExtra("key_game_name"),
                intent.getStringExtra("key_url"), intent.getBooleanExtra("key_landscape", true));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Uses replace rather than add, so a recreated activity swaps in a fresh fragment instead
        // of stacking a second one on the restored one.
        fragmentTransaction.replace(R.id.playGameActivity_content, webViewFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onPageFinished() {
        mBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field is null until addWebViewFragment runs in onCreate, and the guard keeps an
        // early result from crashing.
        if (webViewFragment != null) {
            webViewFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackButtonClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Zero animations, set before super.onCreate, so the screen appears without a transition.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_game);
        ButterKnife.bind(this);

        addWebViewFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.trackScreen(this, "Game Webview");
    }

}
