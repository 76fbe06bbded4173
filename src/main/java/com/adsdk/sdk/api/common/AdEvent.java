// An ad event of one widget type, posted on the EventBus.
package com.adsdk.sdk.api.common;

import com.adsdk.sdk.api.common.enums.WidgetType;

public class AdEvent
{
    private final Events.EventType eventType;
    private final WidgetType widgetType;

    public AdEvent(Events.EventType eventType, WidgetType widgetType)
    {
        this.eventType = eventType;
        this.widgetType = widgetType;
    }

    public Events.EventType getEventType()
    {
        return eventType;
    }

    public WidgetType getWidgetType()
    {
        return widgetType;
    }
}
