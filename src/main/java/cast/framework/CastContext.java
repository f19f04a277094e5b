package cast.framework;

import android.content.Context;

import routing.RouteSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * The Cast client's shared state, made once from the default CastOptions. Its merged route
 * selector matches the Cast devices that run the receiver application, plus the additional
 * categories of the options.
 */
public class CastContext {

    static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private static CastContext sharedInstance;

    private final RouteSelector mergedSelector;

    CastContext(CastOptions castOptions) {
        String receiverApplicationId = castOptions.getReceiverApplicationId();
        List<String> categories = new ArrayList<>();
        categories.add(receiverApplicationId.isEmpty() ? CATEGORY_CAST : CATEGORY_CAST + "/" + receiverApplicationId);
        categories.addAll(castOptions.getAdditionalCategories());
        this.mergedSelector = new RouteSelector(categories);
    }

    /**
     * The context is not read: the options are the defaults.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext(new CastOptions.Builder().build());
        }
        return sharedInstance;
    }

    public RouteSelector getMergedSelector() {
        return mergedSelector;
    }
}
