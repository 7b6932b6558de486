// Stand-in for the Google Cast framework: the app's cast state, one per application.
package com.google.android.gms.cast.framework;

import android.content.Context;

/**
 * Holds one instance, replaced with a fresh SessionManager when the application context differs.
 */
public class CastContext {

    private static CastContext sharedInstance;

    private final Context applicationContext;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static CastContext getSharedInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sharedInstance == null || sharedInstance.applicationContext != applicationContext) {
            sharedInstance = new CastContext(applicationContext);
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
