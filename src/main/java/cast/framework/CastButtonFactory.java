/*
 * Attaches the cast route selector to media route buttons and keeps a weak reference to each
 * button that is set up. setupButton checks that it runs on the main thread. For a non-null button
 * it goes through setUpRouteSelector to applyRouteSelector, which reads the merged selector from
 * the shared CastContext. The button is then added, under its lock, to a static list as a
 * WeakReference, so the list does not keep the view alive. Use of the default dialog feature is
 * logged on every call, even when the button is null.
 */
package cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.app.MediaRouteDialogFactory;

import cast.internal.Logger;

import routing.RouteSelector;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.cast.CastFeature;
import com.google.android.gms.internal.cast.FeatureUsageLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class CastButtonFactory {

    private static final Logger logger = new Logger("CastButtonFactory");

    private static final List registeredItems = new ArrayList();

    private static final Object registeredItemsLock = new Object();

    private static final List registeredButtons = new ArrayList();

    private static final Object registeredButtonsLock = new Object();

    private static void applyRouteSelector(CastContext castContext, MediaRouteButton button, MediaRouteDialogFactory factory) {
        if (castContext == null) {
            return;
        }
        RouteSelector mergedSelector = castContext.getMergedSelector();
        // The button is left unchanged when there is no context or no merged selector, so any
        // selector it already has stays in place.
        if (mergedSelector != null) {
            button.setRouteSelector(mergedSelector);
        }
    }

    private static void setUpRouteSelector(Context context, MediaRouteButton button, MediaRouteDialogFactory factory) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        applyRouteSelector(CastContext.getSharedInstance(context), button, null);
    }

    public static void setupButton(Context context, MediaRouteButton button) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        if (button != null) {
            setUpRouteSelector(context, button, null);
            synchronized (registeredButtonsLock) {
                registeredButtons.add(new WeakReference(button));
            }
        }
        FeatureUsageLogger.log(CastFeature.CAST_DEFAULT_MEDIA_ROUTER_DIALOG);
    }
}
