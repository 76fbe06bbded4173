// Sends one "Start" event of a category through the Tracker.
package sdk.ads.kit.core.common.utils;

import android.content.Context;

import com.adsdk.analytics.EventParams;
import com.adsdk.analytics.Tracker;

public final class EventTracker {

    private EventTracker() {
    }

    public static void trackEvent(Context context, String label, EventCategory category) {
        Tracker.getInstance(context).trackEvent(context, null, null, Tracker.EVENT_TYPE, new EventParams(),
                category.name(), "Start", label);
    }
}
