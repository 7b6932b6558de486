// Stand-in for the Google Cast framework: the sessions with the one cast device. A click on a
// cast button set up by CastButtonFactory starts a session when there is none and ends the current
// one otherwise; the listeners hear each step on the calling (main) thread.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private final List<SessionManagerListener<Session>> listeners = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager() {
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /** Ends the current session; with stopCasting the device also stops playing. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnding(session);
        }
        RemoteMediaClient client = session.getRemoteMediaClient();
        if (stopCasting && client.getMediaStatus() != null) {
            client.getMediaStatus().setPlayerState(MediaStatus.PLAYER_STATE_IDLE);
        }
        currentSession = null;
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnded(session, 0);
        }
    }

    /** The cast button was clicked: the device was chosen, or, while casting, disconnected. */
    void onRouteClicked() {
        if (currentSession != null) {
            endCurrentSession(true);
            return;
        }
        CastSession session = new CastSession("session-" + ++sessionCount);
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarting(session);
        }
        currentSession = session;
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted(session, session.getSessionId());
        }
    }
}
