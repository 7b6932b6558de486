// Stand-in for the Google Cast framework: ties a MediaRouteButton to the cast device.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
        SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        mediaRouteButton.setRouteCallback(sessionManager::onRouteClicked);
    }
}
