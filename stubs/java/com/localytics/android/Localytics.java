// Stand-in for the Localytics SDK: nothing is sent. It keeps in memory what the app tells it
// (events with their attributes, screens, the customer, the push sender and the last intent), in
// public static fields a test may read.
package com.localytics.android;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Localytics {
    /** Event names in the order tagged; taggedEventAttributes holds each one's attributes. */
    public static final List<String> taggedEvents = new ArrayList<>();
    public static final List<Map<String, String>> taggedEventAttributes = new ArrayList<>();
    public static final List<String> taggedScreens = new ArrayList<>();
    public static String customerId;
    public static String customerEmail;
    public static String pushSenderId;
    public static Intent lastIntent;

    private Localytics() {
    }

    public static void registerPush(String senderId) {
        pushSenderId = senderId;
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        lastIntent = intent;
    }

    public static void tagEvent(String eventName) {
        tagEvent(eventName, null);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        taggedEvents.add(eventName);
        taggedEventAttributes.add(attributes == null
            ? Collections.<String, String>emptyMap()
            : Collections.unmodifiableMap(new HashMap<>(attributes)));
    }

    public static void tagScreen(String screen) {
        taggedScreens.add(screen);
    }

    public static void setCustomerId(String id) {
        customerId = id;
    }

    public static void setCustomerEmail(String email) {
        customerEmail = email;
    }
}
