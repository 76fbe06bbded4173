// Creates the HtmlBannerView that shows the SDK's HTML wrapper page.
package sdk.ads.kit.core.ui.html;

import android.app.Activity;

import sdk.banner.view.HtmlBannerView;

public class BannerFactory {

    /**
     * A banner for a new version (sameVersion false) starts with cleared cookies and web cache.
     */
    public static HtmlBannerView create(Activity activity, boolean sameVersion) {
        HtmlBannerView bannerView = new HtmlBannerView(activity, !sameVersion);
        bannerView.setInFocusActivityContext(activity);
        return bannerView;
    }
}
