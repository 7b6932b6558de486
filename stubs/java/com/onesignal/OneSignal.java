// Stand-in for the OneSignal SDK: no push service is asked. It keeps the email it was given (and
// its auth hash) in public static fields a test may read.
package com.onesignal;

public class OneSignal {
    public static String email;
    public static String emailAuthHash;

    private OneSignal() {
    }

    public static void setEmail(String email, String emailAuthHash) {
        OneSignal.email = email;
        OneSignal.emailAuthHash = emailAuthHash;
    }
}
