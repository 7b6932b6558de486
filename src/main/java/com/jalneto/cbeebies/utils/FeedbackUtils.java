package com.jalneto.cbeebies.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class FeedbackUtils {

    private static final String FEEDBACK_EMAIL = "feedback@app.example";

    /**
     * Opens an email app with a message to the feedback address. Without an email app the address
     * is shown instead.
     */
    public static void sendFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, FEEDBACK_EMAIL, Toast.LENGTH_LONG).show();
        }
    }
}
