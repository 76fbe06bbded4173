/*
 * Turns a stored style JSON into locally cached asset files and hands it to ConfigApplier.
 * StyleLoadTask reads the app properties on a background thread, picks the JSON for the requested
 * style type and passes it to applyAssets, which dispatches on the object's top-level key. The
 * ConfigApplier methods call resolveUrl for each asset key. resolveUrl downloads the first usable
 * candidate from getUrlCandidates through downloadIfMissing and rewrites that key in the style.
 * Cache files are named by the last path segment of their URL, shared by every lookup here.
 */
package app.assets;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import sdk.ads.kit.core.common.utils.DisplayUtil;
import sdk.ads.kit.core.common.utils.JsonContainer;
import sdk.ads.kit.core.common.utils.Logger;
import sdk.ads.kit.core.common.utils.StorageUtils;

import dorlebex.db.DatabaseHelper;
import sdk.bridge.FileDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Reads style configuration, caches the asset files it references and applies it.
 * Styles can also be loaded asynchronously.
 */
public class AssetLoader
{
    private static final String TAG = "a";

    /**
     * Loads one style type off the main thread and reports success on the main thread. The context
     * is held weakly, so a pending task does not keep it alive.
     */
    public static class StyleLoadTask extends AsyncTask<Void, Void, Boolean> {

        public enum StyleType {PANEL_STYLE, FEED_STYLE, FLEXI_STYLE, INTERSTITIAL_STYLE, GLOBAL_PARAMS_STYLE, BANNER_STYLE};
        private ResultCallback callback;

        public interface ResultCallback {
            void onResult(boolean success);
        }
        private WeakReference<Context> contextRef;
        private StyleType style;

        public StyleLoadTask(Context context, StyleType style, ResultCallback callback) {
            this.contextRef = new WeakReference<>(context);
            this.style = style;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A missing context, or a destroyed or finishing Activity, ends the task with false
            // before any database work; isDestroyed exists only from API 17.
            if (contextRef == null || contextRef.get() == null) {
                return false;
            }

            if (this.contextRef != null && this.contextRef.get() instanceof Activity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (((Activity)this.contextRef.get()).isDestroyed()) {
                        return false;
                    }
                }

                if (((Activity)this.contextRef.get()).isFinishing()) {
                    return false;
                }
            }

            JsonContainer resp = DatabaseHelper.getInstance(this.contextRef.get()).getAppProperties().loadAppProperties();

            String styleJson = null;

            if (resp != null) {
                // Without a properties object styleJson stays null and the task returns false.
                switch (style) {
                    case PANEL_STYLE:
                         styleJson = resp.getPanelStyle();
                    break;
                    case FEED_STYLE:
                         styleJson = resp.getFeedStyle();
                    break;
                    case FLEXI_STYLE:
                         styleJson = resp.getFlexiStyle();
                    break;
                    case INTERSTITIAL_STYLE:
                        styleJson = resp.getInterstitialStyle();
                    break;
                    case GLOBAL_PARAMS_STYLE:
                        styleJson = resp.getGlobalParamsStyle();
                    break;

                    case BANNER_STYLE:
                        styleJson = resp.getBannerStyle();
                        break;
                }
            }
            boolean asset = false;

            if (styleJson != null) {
                if (this.contextRef != null && contextRef.get() != null) {

                    // The Activity is checked again because it may have finished during the
                    // database read. An exception from the check also counts as failure.
                    if (this.contextRef != null && this.contextRef.get() instanceof Activity) {
                        try{
                            if (((Activity)this.contextRef.get()).isFinishing()) {
                                return false;
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                if (((Activity)this.contextRef.get()).isDestroyed()) {
                                    return false;
                                }
                            }
                        }catch (Exception ex) {
                            return false;
                        }
                    }
                    asset = applyAssets(contextRef.get(), styleJson);
                }
            }
            return asset;
        }


        @Override
        protected void onPostExecute(Boolean obj) {

            if (this.contextRef != null && contextRef.get() != null) {

                if (this.contextRef.get() != null && this.contextRef.get() instanceof Activity) {
                    if (((Activity)this.contextRef.get()).isFinishing()) {
                        return;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (((Activity)this.contextRef.get()).isDestroyed()) {
                            return;
                        }

                        }
                    }
                }

            if (this.callback != null) {
                this.callback.onResult(obj);
            }
        }


        /**
         * A cancelled task skips onPostExecute, so the callback is never told.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Returns the text after the last '/', or the whole string if there is none: "img/btn.png"
     * gives "btn.png".
     */
    private static String getFileName(String url) {
        if (url != null) {
            int startPosition = url.lastIndexOf("/");

            return url.substring(startPosition + 1, url.length());
        } else {
            return null;
        }
    }

    /**
     * Lists the URLs to try for key, best first. An array under key + "Arr" holds extensions that
     * replace the default URL's extension, and WebP spellings are kept only when the device
     * supports WebP. With "img/btn.png" and ["webp", "png"] the result is ["img/btn.webp",
     * "img/btn.png"], or only the png without WebP. If nothing is produced, the default URL alone
     * is returned, which is "" when key is absent.
     */
    public static ArrayList<String> getUrlCandidates(JSONObject style, String key) {

        ArrayList<String> resList = new ArrayList<String>();

        String defaultUrl = style.optString(key);

        if (style.has(key + "Arr")) {
            JSONArray urlArray = style.optJSONArray(key + "Arr");

            if (urlArray != null && urlArray.length() > 0 && defaultUrl != null) {
                // Keeps everything up to and including the last dot. A URL with no dot gives an
                // empty header, so the candidates become the bare extensions.
                String header = defaultUrl.substring(0, defaultUrl.lastIndexOf(".") + 1);

                for (int i = 0; i < urlArray.length(); i++) {

                    String ext = urlArray.optString(i, "");

                    if (ext.equals("webp") || ext.equals("webP") || ext.equals("WEBP")) {
                        if (DisplayUtil.isWebpSupported()) {
                            resList.add(header + ext);
                        }
                    }
                    else
                    {
                        resList.add(header + ext);
                    }
                }
            }
        }

        if (resList.isEmpty()) {
            resList.add(defaultUrl);
        }

        return resList;
    }

    /**
     * From API 11 the thread-pool executor is used, so style loads run in parallel instead of
     * queuing on the serial default.
     */
    public static void loadStyleAsync(Context context, StyleLoadTask.StyleType style, StyleLoadTask.ResultCallback callback) {

        AsyncTask<Void, Void, Boolean> task = new StyleLoadTask(context, style, callback);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        }
        else
        {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public static boolean downloadIfMissing(Context context, String fileUrl) {
        if (fileUrl == null || fileUrl.equals("")) {
            return true;
        }

        if (fileUrl.startsWith("http://")) {
            return false;
        }


        String fileName = getFileName(fileUrl);
        File destFolder = StorageUtils.getAssetsFolder(context);
        File destFile = new File(destFolder, fileName);

        if (!destFile.exists()) {
            return FileDownloader.download(fileUrl, destFile);
        }
        return true;
    }

    /**
     * Tries the candidates in order and stops at the first usable one, writing it into style under
     * key. If none works, style keeps its old value and false is returned. dbStyle is the
     * previously stored style: a candidate equal to its URL whose cached file exists and is
     * non-empty is accepted without a download.
     */
    public static boolean resolveUrl(Context context, JSONObject dbStyle, JSONObject style, String key)
            throws JSONException {

        ArrayList<String> urlList = getUrlCandidates(style, key);

        boolean ret = false;

        if (!urlList.isEmpty()) {
            for (int i = 0; i < urlList.size(); i++) {
                if (dbStyle != null) {
                    String currentUrl = dbStyle.optString(key);

                    File cachedFile = getCachedFile(context, currentUrl);

                    if (currentUrl != null
                            && currentUrl.equals(urlList.get(i)) && cachedFile != null &&
                            cachedFile.exists() && cachedFile.length() != 0) {
                        ret = true;
                    }
                    else
                    {
                        // The previously stored file is set aside while a different candidate is
                        // fetched: removed once that is in place, put back when it fails.
                        File kept = null;
                        // Moving the old file aside also means that a candidate with the same last
                        // path segment is downloaded afresh instead of matching the stale file.
                        if ((currentUrl != null && !currentUrl.equals("")) && (cachedFile != null && cachedFile.exists())) {
                            kept = new File(cachedFile.getPath() + ".old");
                            cachedFile.renameTo(kept);
                        }
                        ret = downloadIfMissing(context, urlList.get(i));
                        if (kept != null) {
                            if (ret) {
                                kept.delete();
                            } else {
                                kept.renameTo(cachedFile);
                            }
                        }
                    }
                } else {
                    ret = downloadIfMissing(context, urlList.get(i));
                }

                if (ret) {
                    style.put(key, urlList.get(i));
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Deletes the cached file matched by the last path segment; a null URL or an absent file is
     * ignored.
     */
    public static void deleteCachedFile(Context context, String fileUrl) {
        if (fileUrl != null) {
            String fileName = getFileName(fileUrl);
            File destFolder = StorageUtils.getAssetsFolder(context);
            File destFile = new File(destFolder, fileName);

            if (destFile.exists()) {
                destFile.delete();
            }
        }
    }

    public static File getCachedFile(Context context, String fileUrl) {

        File destFile = null;

        if (fileUrl != null) {
            try {
                if (fileUrl.startsWith("http://")) {
                    return null;
                }

                String fileName = getFileName(fileUrl);
                File destFolder = StorageUtils.getAssetsFolder(context);

                if (fileUrl.equals("")) {
                    return destFile;
                }

                destFile = new File(destFolder, fileName);

                if (!destFile.exists()) {
                    return null;
                }
                return destFile;
            } catch (Exception ex) {
                Logger.logErrorMessage(ex.getLocalizedMessage());
            }
        }

        return destFile;
    }

    /**
     * Applies exactly one section: the first of globalStyleParams, panelFamily, interstitial and
     * banner found at the top level. Any other content, null input or a parse error gives false.
     */
    public static boolean applyAssets(Context context, String result) {

        boolean ret = false;

        if (context != null && result != null) {
            try {
                JSONObject resObj = new JSONObject(result);

                if (resObj.has("globalStyleParams")) {
                    ret = ConfigApplier.applyGlobalStyle(context, resObj.getJSONObject("globalStyleParams"));
                } else if (resObj.has("panelFamily")) {
                    ret = ConfigApplier.applyPanelConfig(context, resObj.getJSONObject("panelFamily"));
                } else if (resObj.has("interstitial")) {
                    ret = ConfigApplier.applyInterstitialConfig(context, resObj.getJSONObject("interstitial"));
                } else if (resObj.has("banner")) {
                    ret = ConfigApplier.applyBannerConfig(context, resObj.getJSONObject("banner"));
                }
            } catch (Exception e) {
                Logger.logError(TAG, "Error when trying to parse assets: " + e.getMessage());
            }
        }

        return ret;
    }
}
