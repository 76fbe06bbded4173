/*
 * Supplies a tiny blank bitmap as the default video poster and logs each progress change with the
 * current URL.
 */
package ads.banner.chrome;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import sdk.ads.kit.core.common.utils.Logger;

public class PosterChromeClient extends WebChromeClient {

    @Override
    public Bitmap getDefaultVideoPoster() {
        // A new ARGB_8888 bitmap starts fully transparent, so no poster image is visible.
        Bitmap result = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        if (result != null) {
            return result;
        } else {
            return super.getDefaultVideoPoster();
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        Logger.log("DorlebexBannerPresenter | onProgressChanged | newProgress = " + newProgress + " url = " + view.getUrl());
    }

}
