// The calls the HTML page makes on HtmlBannerView (its "DorlebexAndroid" JavaScript interface).
package sdk.banner.view;

/**
 * JavaScript hands over only numbers, booleans and text, so values such as toggleLoadingState's
 * isLoading and onStoreLocalParameter's overWrite arrive as strings, while others are declared
 * boolean or int.
 */
public interface JsBridge
{
    void forwardToGooglePlay(String advertiserId, String id, String applicationId, String widgetType, String styleId, String itemIndex);

    void getLocalParameter(String returnCallback, String parameter);

    void getParentalLockStatus(String returnCallback);

    void notifyIsAdReady(boolean isReady, String adParams);

    void notifyIsVastAdReady(boolean isReady);

    /**
     * The Java bridge picks an overload by name and argument count, so the page chooses the
     * version by passing one or two arguments.
     */
    void notifyIsVastAdReady(boolean isReady, String vastParams);

    /**
     * The page sends an int index, while BannerListener.onAdStateChanged receives an
     * HtmlBannerView.AdState.
     */
    void onAdStateChanged(int stateIndex);

    void onDone();

    void onInitWebViewWithProperties(String json);

    void onInvokeAboutClick();

    void onInvokeCloseClick();

    void onInvokeMaximize();

    void onInvokeParentalClick();

    void onRewarded();

    void onRewardedVideoStarted();

    /**
     * Every id and amount comes from the page as a string, currencyAmount included, so any number
     * must be parsed on the Java side.
     */
    void onSendConversionEvent(String widgetId, String widgetType, String journalID, String itemIndex, String currencyType, String currencyAmount);

    void onSendImpressionEvent(String widgetId, String widgetType, String journalID, String itemIndex);

    void onStoreLocalParameter(String jsonData, String overWrite, String storeType);

    void onViewReady();

    void onViewReady2();

    void playVideo(String url);

    void sendEvent(String type, String category, String action, String label, String jsonData);

    void sendURLEvent(String link);

    void setDeviceOrientation(int deviceOrientation);

    void simulateClick(String data, int itemIndex);

    void toggleLoadingState(String isLoading);

    void toggleWidgetState(boolean visible);
}
