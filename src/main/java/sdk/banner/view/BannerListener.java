// Events of an HtmlBannerView; a listener overrides the ones it needs.
package sdk.banner.view;

import org.json.JSONObject;

/**
 * Every method has an empty default body, so adding an event here leaves existing listeners
 * compiling unchanged.
 */
public interface BannerListener
{
    default void onPageStarted()
    {
    }

    default void onPageFinished()
    {
    }

    default void onViewReady()
    {
    }

    default void onViewReady2()
    {
    }

    default void onDone()
    {
    }

    default void onCloseClicked()
    {
    }

    default void onMaximize()
    {
    }

    default void onResizeFailed()
    {
    }

    default void onWidgetStateChanged(boolean visible)
    {
    }

    default void onRewarded()
    {
    }

    default void onRewardedVideoStarted()
    {
    }

    /**
     * The page reports this state as an int through JsBridge.onAdStateChanged, while listeners
     * receive it as HtmlBannerView.AdState.
     */
    default void onAdStateChanged(HtmlBannerView.AdState adState)
    {
    }

    /**
     * adParams arrives here as a JSONObject, while JsBridge.notifyIsAdReady receives it from the
     * page as text.
     */
    default void onAdReady(boolean isReady, JSONObject adParams)
    {
    }

    default void onVastAdReady(boolean isReady, JSONObject vastParams)
    {
    }
}
