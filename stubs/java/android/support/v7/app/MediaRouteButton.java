// Stand-in for mediarouter-v7's MediaRouteButton. There is one route, the cast device, so the
// chooser a real button opens picks it at once: a click (after the button's own OnClickListener)
// goes to the route callback that the cast framework set up through CastButtonFactory.
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class MediaRouteButton extends ImageButton {

    private Runnable routeCallback;

    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Not in the library: how the cast stand-in hears of a click on its button. */
    public void setRouteCallback(Runnable routeCallback) {
        this.routeCallback = routeCallback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (routeCallback == null) {
            return handled;
        }
        routeCallback.run();
        return true;
    }
}
