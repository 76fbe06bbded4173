// Categories of the events EventTracker sends.
package sdk.ads.kit.core.common.utils;

public enum EventCategory {
    SESSION
}
