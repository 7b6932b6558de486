package com.jalneto.cbeebies;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalneto.cbeebies.ui.activity.HomeActivity;
import com.jalneto.cbeebies.ui.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Launches the app in Robolectric, its host here, the way README.md says: builds SplashActivity,
 * completes the splash video as the device would, follows each started activity, and prints each
 * screen's visible texts and writes a PNG of it to target/launch. Run it alone (-Dtest=LaunchApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class LaunchApp {

    private int screens;

    @Test
    public void launch() throws IOException {
        AppDriver.server();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(activity);
        VideoView video = activity.findViewById(R.id.splash_video_view);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Home is the last screen of the launch; a dialog (out of region, offline) ends it early.
        while (!(activity instanceof HomeActivity)) {
            Activity current = activity;
            AppDriver.idleUntil(() -> shadowOf(current).peekNextStartedActivity() != null
                    || ShadowDialog.getLatestDialog() != null);
            activity = AppDriver.follow(current);
            if (activity == null) {
                show(current);
                return;
            }
            // Lets the screen's intro animations and network answers finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            show(activity);
        }
    }

    private void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            root = dialog.getWindow().getDecorView();
            printTexts(root);
        }
        File file = new File("target/launch", ++screens + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
