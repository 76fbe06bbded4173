// Widget types whose ad events are posted on the EventBus.
package com.adsdk.sdk.api.common.enums;

public enum WidgetType
{
    WIDGET_TYPE_INTERSTITIAL("interstitial"),
    WIDGET_TYPE_INTERSTITIAL_REWARDED("interstitial_rewarded");

    private final String value;

    WidgetType(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
