/*
 * Applies one parsed style section per method, as dispatched by AssetLoader.applyAssets. The
 * banner and panel methods compare the incoming style with the one stored under the same key and
 * let AssetLoader.resolveUrl cache each asset and rewrite its URL. They store the updated style
 * only when the required assets resolved, so otherwise the previous stored style stays. The
 * interstitial section is stored as is, and the global section only toggles the parental lock.
 */
package app.assets;

import android.content.Context;

import sdk.ads.kit.core.common.utils.Logger;
import dorlebex.db.DatabaseHelper;
import app.ui.dialog.ParentalLockSettings;
import sdk.core.BannerView;
import sdk.core.InterstitialAd;
import b.d.b.a.panel.ContentPanelLayout;

import org.json.JSONObject;

public final class ConfigApplier {

    /**
     * Success depends only on the "html_url" asset, and the style is stored only then. Exceptions
     * are logged and give false.
     */
    public static boolean applyBannerConfig(Context context, JSONObject style) {

        boolean ret = false;

        if (style != null) {
            try {
                JSONObject object = DatabaseHelper.getInstance(context).getAppProperties().loadProperty("DorlebexBannerPresenter");

                ret = AssetLoader.resolveUrl(context, object, style, "html_url");

                if (ret) {
                    DatabaseHelper.getInstance(context).getAppProperties().insertProperty("DorlebexBannerPresenter", style);
                }
            } catch (Exception ex) {
                Logger.logError("DorlebexBannerPresenter", "Error when trying to parse banner properties: " + ex.getMessage());
            }
        }

        return ret;
    }

    public static boolean applyPanelConfig(Context context,  JSONObject style) {

        boolean ret = false;

        if (style != null) {
            try {
                // The marker is added before any lookup so that it is part of the style that gets
                // stored.
                style.put(BannerView.TAG, ContentPanelLayout.TAG);

                JSONObject object = DatabaseHelper.getInstance(context).getAppProperties().loadProperty(BannerView.TAG);

                // These eleven assets are resolved and rewritten, but their results are not
                // checked, so a failure here does not block storing.
                AssetLoader.resolveUrl(context, object, style, "btnOpenDefaultSponsoredUrl");
                AssetLoader.resolveUrl(context, object, style, "btnOpenedUrl");
                AssetLoader.resolveUrl(context, object, style, "btnClosedUrl");
                AssetLoader.resolveUrl(context, object, style, "contentItemHandleBtnOpenUrl");
                AssetLoader.resolveUrl(context, object, style, "panelOpenButtonBgImageURL");
                AssetLoader.resolveUrl(context, object, style, "panelOpenButtonFrgImageURL");
                AssetLoader.resolveUrl(context, object, style, "panelCloseButtonBgImageURL");
                AssetLoader.resolveUrl(context, object, style, "panelCloseButtonFrgImageURL");
                AssetLoader.resolveUrl(context, object, style, "animUrlNew");
                AssetLoader.resolveUrl(context, object, style, "animUrl");
                AssetLoader.resolveUrl(context, object, style, "promotedIndicator");

                // The last five keys are required: each is tried only while every earlier one
                // succeeded, and the style is stored only if all five did.
                ret  = AssetLoader.resolveUrl(context, object, style, "nextBtnUrl");

                if (ret) {
                    ret = AssetLoader.resolveUrl(context, object, style, "htmlMaximizeBtn");
                }

                if (ret) {
                    ret = AssetLoader.resolveUrl(context, object, style, "btnUnlockUrl");
                }

                if (ret) {
                    ret = AssetLoader.resolveUrl(context, object, style, "btnLockUrl");
                }

                if (ret) {
                    ret = AssetLoader.resolveUrl(context, object, style, "dorlebexIcon");
                }

                if (ret) {
                    DatabaseHelper.getInstance(context).getAppProperties().insertProperty(BannerView.TAG, style);
                }
            } catch (Exception ex) {
                Logger.logError(BannerView.TAG, "Error when trying to parse acme FamilyPanelView properties" + ex.getMessage());
            }
        }

        return ret;
    }


    public static boolean applyGlobalStyle(Context context, JSONObject style) {
        try {

            if (style != null) {
                // Runs only while the lock is off, so the default can switch the lock on with
                // value 1 but never turns off an active lock. Any other value leaves it off.
                if (style.has("enableParentalLockByDefault") && !ParentalLockSettings.isLockActive(context)) {

                    int status = style.optInt("enableParentalLockByDefault", 0);
                    ParentalLockSettings.setLockActive(context, status == 1);
                }
            }


        } catch (Exception ex) {
            Logger.logError("", "Error when trying to parse global style properties" + ex.getMessage());
        }

        // Reports success in every case, even after a logged exception.
        return true;
    }


    /**
     * There are no assets to fetch: the style is stored directly, and the result is false only for
     * null input or an exception while storing.
     */
    public static boolean applyInterstitialConfig(Context context, JSONObject style) {

        boolean ret = false;

        if (style != null) {
            try {
                DatabaseHelper.getInstance(context).getAppProperties().insertProperty(InterstitialAd.TAG, style);
                ret = true;
            } catch (Exception ex) {
                Logger.logError("", "Error when trying to parse acme interstitial view properties" + ex.getMessage());
            }
        }

        return ret;
    }
}
