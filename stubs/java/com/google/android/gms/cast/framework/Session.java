// Stand-in for the Google Cast framework: a session with a receiver device.
package com.google.android.gms.cast.framework;

public abstract class Session {

    private final String sessionId;

    Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getSessionId() {
        return sessionId;
    }
}
