// Stand-in for androidx.mediarouter's MediaRouteButton (androidx.mediarouter.app): Google's
// repository is not reachable here. The project hands it its own copy of the route selector
// (routing.RouteSelector).
package androidx.mediarouter.app;

import android.content.Context;
import android.view.View;

import routing.RouteSelector;

/** A button that opens the route chooser for the routes its selector matches. */
public class MediaRouteButton extends View {

    private RouteSelector routeSelector;

    public MediaRouteButton(Context context) {
        super(context);
    }

    public RouteSelector getRouteSelector() {
        return routeSelector;
    }

    public void setRouteSelector(RouteSelector selector) {
        // Null is kept here; androidx's button throws on a null selector.
        this.routeSelector = selector;
    }
}
