/*
 * Sets up the ad SDK from a host Activity and keeps its configuration in static fields that every
 * caller shares. initialize stores and checks the publisher id and token, warns about demo ids and
 * a missing manifest receiver, and advances a session counter. It then starts event logging and
 * the bridge and asks BridgeManager to validate through SdkInitCallback. A successful response
 * applies and stores the server properties, builds the HTML wrapper, sets initialized and posts
 * INIT_SDK on EventBus; failures post their own events instead. A lifecycle callback releases the
 * runtime receiver when the initializing activity is destroyed.
 */
package sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import sdk.ads.analytics.EventManager;
import sdk.ads.analytics.SdkEventSubscriber;
import sdk.ads.kit.core.common.SdkEvent;
import dorlebex.db.DatabaseHelper;
import app.assets.AssetLoader;
import sdk.ads.kit.core.common.utils.DisplayUtil;
import sdk.ads.kit.core.common.utils.EventCategory;
import sdk.ads.kit.core.common.utils.EventTracker;
import sdk.ads.kit.core.common.utils.JsonContainer;
import sdk.ads.kit.core.common.utils.Logger;
import sdk.ads.kit.core.common.utils.PrefsUtil;
import sdk.ads.kit.core.common.utils.SdkConfig;
import sdk.ads.kit.core.common.utils.StorageUtils;
import sdk.ads.kit.core.listeners.SdkEventSource;
import sdk.ads.kit.core.network.BridgeManager;
import sdk.bridge.FileDownloader;
import sdk.ads.kit.core.network.Response;
import sdk.ads.kit.core.network.ResponseListener;
import sdk.bridge.StreamReader;
import sdk.ads.kit.core.tasks.DbTask;
import sdk.ads.kit.core.ui.html.BannerFactory;
import sdk.banner.view.HtmlBannerView;

import com.dorlebex.sdk.api.receivers.SdkReceiver;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public final class SdkCore {

    /**
     * Holds the Activity passed to the latest initialize; unregisterReceiver needs it, and the
     * lifecycle callback compares destroyed activities against it.
     */
    private static Context appContext;
    private static String appName;
    private static String securityToken;
    private static String publisherId;
    private static SdkReceiver sdkReceiver;

    /**
     * Read by BridgeManager.init on each init and by the success message, so setTestMode must come
     * before initialize to apply to that run.
     */
    static boolean testMode;
    public static final String TAG = "b";
    /**
     * Set to true only in SdkInitCallback after a successful server response, and nothing in this
     * class sets it back to false; a later initialize logs SDK Already Initiated while it is true.
     */
    static boolean initialized;
    private static SdkEventSubscriber sdkEventSubscriber;
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    // The build type is read from a bundled resource, falling back to the standard type
    static {
        // Runs once, when the class loads. If the resource is absent, buildType keeps whatever
        // value SdkConfig already holds; only a read or parse failure forces the standard type.
        try {
            InputStream resourceAsStream = SdkCore.class.getClassLoader().getResourceAsStream("build_properties.txt");
            if (resourceAsStream != null) {
                // The text read must be a plain integer, so a resource holding 1 sets buildType to
                // 1, while any other text throws NumberFormatException and is caught below.
                SdkConfig.buildType = Integer.parseInt(StreamReader.readStream(new BufferedInputStream(resourceAsStream), null, false));
            }
        } catch (Exception e) {
            SdkConfig.buildType = SdkConfig.BUILD_TYPE_STANDARD;
        }
    }

    public static BannerView createView(Activity activity) {
        return new BannerView(activity);
    }

    /**
     * Revalidates any app properties already stored in the database, then asks BridgeManager for a
     * server check whose answer arrives in SdkInitCallback. With a null activity it does nothing
     * and posts no event. Exceptions thrown here post INIT_SDK_FAIL_VALIDATION_EXCEPTION; a
     * missing server result is reported separately by onInitFailure.
     */
    private static void validateSdk(final Activity activity,
                                    final String publisherId) {

        Logger.debug(TAG, "validateSDK");
        long start_time = System.currentTimeMillis();
        try {
            if (activity != null) {
                DatabaseHelper appPropertiesDataHelper = DatabaseHelper.getInstance(activity);
                JsonContainer jsonObj = appPropertiesDataHelper.getAppProperties().loadAppProperties();
                if (null != jsonObj) {
                    jsonObj.validate();

                }
                // initSettings runs BridgeManager.init again from the static fields, so this
                // validation uses the publisher id and token stored by initialize.
                initSettings(activity).validate(activity, new SdkInitCallback(activity, publisherId, start_time));
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error when trying to validateSDK: " + e.getMessage());
            SdkEvent sdkEvent = new SdkEvent(SdkEvent.Type.INIT_SDK_FAIL_VALIDATION_EXCEPTION);
            EventBus.getDefault().post(sdkEvent);
        }

    }

    /**
     * Initialize the SDK
     */
    public static void initialize(Activity activity, String publisherId, String securityToken) {
        // Receiver registration, the lifecycle callback and the stored ids all happen before
        // validateParameters, so they stay in place even when that check throws.
        registerReceiver(activity);
        appContext = activity;
        registerLifecycleCallbacks(activity);
        PrefsUtil.putString(activity, "PUBLISHER_ID", publisherId);
        SdkCore.publisherId = publisherId;
        SdkCore.securityToken = securityToken;
        Logger.debug(TAG, "initialize : " + initialized);
        long start_time = System.currentTimeMillis();
        // These three checks run outside the try, so a RuntimeException from them reaches the
        // caller, whereas failures inside the try are only logged.
        validateParameters(activity, publisherId, securityToken);
        // Each CT line reports seconds elapsed since start_time, added up across the steps; for
        // example, 1500 ms elapsed prints 1.5 seconds.
        Logger.debug(TAG, "CT validateParameters time = " + (((double) (System.currentTimeMillis() - start_time)) / 1000) + " seconds");

        notifyDemoPublisherId(activity, publisherId);
        Logger.debug(TAG, "CT notifyUserUsingDemoPublisherID time = " + (((double) (System.currentTimeMillis() - start_time)) / 1000) + " seconds");

        checkManifestDeclarations(activity);
        Logger.debug(TAG, "CT checkManifestDeclarations time = " + (((double) (System.currentTimeMillis() - start_time)) / 1000) + " seconds");
        try {
            StorageUtils.loadAdvertisingId(activity);
            Logger.debug(TAG, "CT getGoogleAdvertisingID time = " + (((double) (System.currentTimeMillis() - start_time)) / 1000) + " seconds");

            DisplayUtil.preInitiate(activity);
            Logger.debug(TAG, "CT preInitiate time = " + (((double) (System.currentTimeMillis() - start_time)) / 1000) + " seconds");

            SharedPreferences prefs = activity.getSharedPreferences("events_shared_preferences", Context.MODE_PRIVATE);
            // Session ids start at 1 on the first run (stored default 0 plus 1) and grow by one on
            // each initialize; apply writes the value asynchronously.
            long lastSessionId = prefs.getLong("last_session_id", 0);
            long nextSessionId = lastSessionId + 1;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("last_session_id", nextSessionId);
            editor.apply();
            Logger.debug(TAG, "CT SharedPreferences time = " + (((double) (System.currentTimeMillis() - start_time)) / 1000) + " seconds");

            // Init EventManager
            JSONObject params = new JSONObject();
            params.put("DeveloperID", publisherId);
            params.put("log_level", EventManager.logLevel);
            params.put("SessionID", nextSessionId);

            // Init EventManager
            EventManager.getInstance(activity).init(activity, params);

            // Try to Log SESSION_START
            EventManager.getInstance(activity).logEvent(activity,
                    null,
                    null,
                    EventManager.defaultLevel,
                    "Session",
                    "Session Start", publisherId);

            // Try to Log SDK_INIT_ALREADY_EXISTS
            if (initialized) {
                // Checked after the session has been logged, so a repeat initialize still logs a
                // new session and then this marker.
                EventManager.getInstance(activity).logEvent(activity,
                        null,
                        null,
                        EventManager.defaultLevel,
                        "SDK",
                        "SDK Already Initiated", publisherId);
            }
            Logger.debug(TAG, "CT EventManager time = " + (((double) (System.currentTimeMillis() - start_time)) / 1000) + " seconds");

            // Log SESSION Start
            EventTracker.trackEvent(activity, null, EventCategory.SESSION);

            // BridgeManager is initialised here and again, with the same arguments, by
            // initSettings inside validateSdk.
            BridgeManager.init(activity, publisherId, securityToken, testMode);
            // Returns before the server answers; completion shows up later as INIT_SDK or as a
            // failure event on EventBus.
            validateSdk(activity, publisherId);
            Logger.debug(TAG, "CT initialize time = " + (((double) (System.currentTimeMillis() - start_time)) / 1000) + " seconds");
        } catch (Exception e) {
            Logger.error(TAG, "Error when trying to init SDK: " + e.getMessage());
        }
    }

    /**
     * Check that user declared the SdkReceiver in his manifest.xml file.
     */
    private static void checkManifestDeclarations(Context activity) {
        Logger.debug(TAG, "checkManifestDeclarations");
        // Only these three build types run the check; any other buildType skips it together with
        // its warning.
        if (SdkConfig.buildType == SdkConfig.BUILD_TYPE_STANDARD || SdkConfig.buildType == SdkConfig.BUILD_TYPE_EXTENDED
                || SdkConfig.buildType == SdkConfig.BUILD_TYPE_CUSTOM) {
            boolean contains = false;
            try {
                PackageManager manager = activity.getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        activity.getPackageName(), PackageManager.GET_RECEIVERS | PackageManager.MATCH_DISABLED_COMPONENTS);
                ActivityInfo[] array = info.receivers;
                String fullName = SdkReceiver.class.getName();
                if (array != null) {
                    for (ActivityInfo receiver : array) {
                        if (receiver.name.equals(fullName)) {
                            contains = true;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            // Any failure while reading package info leaves contains false, so it is reported as a
            // missing declaration.
            if (!contains) {
                Logger.error("NIMBUS SDK", "IMPORTANT !!! Missing Android Manifest declaration !!! \n" +
                        "Please add the following lines to your Manifest.xml file..\n" +
                        "...\n" +
                        "\n" +
                        "<receiver android:name=\"com.dorlebex.sdk.api.receivers.SdkReceiver\">\n" +
                        "    <intent-filter>\n" +
                        "         <action android:name=\"android.intent.action.PACKAGE_ADDED\" />\n" +
                        "         <data android:scheme=\"package\" />\n" +
                        "    </intent-filter>\n" +
                        "</receiver> \n" +
                        "...\n");
            }
        }
    }

    /**
     * Warns only for the three ids that the code treats as demo ids; any other id passes silently.
     * Given an Activity, the toast is posted to its UI thread, while a plain Context gets only a
     * log line. Nothing in this class assigns appName, so the message shows the package name.
     */
    private static void notifyDemoPublisherId(final Context activity, String publisherId) {
        Logger.debug(TAG, "notifyUserUsingDemoPublisherID");
        if (publisherId.equals("5") || publisherId.equals("7") || publisherId.equals("8")) {
            if (activity instanceof Activity) {
                ((Activity) activity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                activity, "Notice ! You are using Demo PUBLISHER ID ! " + ((getAppName() != null) ? getAppName() : activity.getPackageName()), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                Logger.printError("Notice ! You are using Demo PUBLISHER ID ! " + ", Package Name :" + ((getAppName() != null) ? getAppName() : activity.getPackageName()));
            }
        }
    }

    /**
     * Rules: the context is non-null, the token is non-null and at most 48 characters, and the
     * publisher id parses as a long; for example, 12345 passes and 12a throws.
     */
    private static void validateParameters(Context activity, String publisherId, String securityToken) {

        Logger.debug(TAG, "validateParameters");
        if (activity == null) {
            throw new RuntimeException("Context can't be null!");
        }
        if (securityToken == null || securityToken.length() > 48) {
            throw new RuntimeException("Invalid Security Token! Please recheck you security token..");
        }
        if (publisherId == null) {
            throw new RuntimeException("Invalid publisher id! Please check you publisher id..");
        }
        try {

            // Only the format is checked; the parsed value is discarded and the id stays a String.
            Long.parseLong(publisherId);

        } catch (NumberFormatException e) {
            throw new RuntimeException("Invalid publisher id! Please check you publisher id..");
        }


    }

    /**
     * A subscriber is created and registered on EventBus only when isRegistered returns false for the current
     * one. Otherwise the existing subscriber keeps its old listener.
     */
    public static void registerSdkEvents(SdkEventSource sdkEventSource) {
        if (!EventBus.getDefault().isRegistered(sdkEventSubscriber)) {
            sdkEventSubscriber = new SdkEventSubscriber();
            // The listener is set before register, so the new subscriber is never on the bus
            // without one.
            sdkEventSubscriber.setListener(sdkEventSource);
            EventBus.getDefault().register(sdkEventSubscriber);
        }

    }

    /**
     * Re-initialises BridgeManager from the static fields and returns its instance, which relies
     * on initialize having set publisherId and securityToken first.
     */
    private static BridgeManager initSettings(Context activity) {
        BridgeManager.init(activity, publisherId, securityToken, testMode);
        return BridgeManager.getInstance(activity);
    }

    /**
     * Only the receiver is released; the EventBus subscribers and the lifecycle callbacks stay
     * registered.
     */
    static void onAppDestroyed() {
        unregisterReceiver();
    }

    /**
     * The callback an earlier call registered is replaced, so repeated initialize calls keep one.
     */
    public static void registerLifecycleCallbacks(Activity activity) {
        // The old callback must be unregistered before the field is replaced, because this field
        // is the only reference to it.
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the destroy of the activity from the latest initialize releases the
                // receiver, and the match is made by comparing hashCode values.
                if (appContext != null && activity != null) {
                    if (appContext.hashCode() == activity.hashCode()) {
                        onAppDestroyed();
                    }
                }
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }


    /**
     * Setup your test mode
     */
    public static void setTestMode(boolean testMode) {
        // Affects only calls made after it, since BridgeManager.init and the success message read
        // the field when they run.
        SdkCore.testMode = testMode;
    }

    private static void registerReceiver(final Context context) {
        // Below Android O nothing is done here, and unregisterReceiver checks the same condition,
        // so on those versions only the manifest declaration remains.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                PackageManager pm = context.getPackageManager();
                ComponentName componentName;
                Intent intent = new Intent();
                intent.setClassName(context, "com.dorlebex.sdk.api.receivers.SdkReceiver");
                // If the manifest declares the receiver, that entry is disabled without killing
                // the app and the same class is registered at runtime below, so the runtime
                // instance is the one left enabled.
                List<ResolveInfo> resolves = context.getPackageManager().queryBroadcastReceivers(intent,
                        PackageManager.GET_RESOLVED_FILTER | PackageManager.MATCH_DISABLED_COMPONENTS);
                if (resolves != null && resolves.size() >= 1) {
                    componentName = new ComponentName(context, "com.dorlebex.sdk.api.receivers.SdkReceiver");
                    pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            } catch (Exception e) {
            }

            // An existing instance is reused, so each initialize registers that same object with
            // its intent filter.
            if (sdkReceiver == null) {
                sdkReceiver = new SdkReceiver();
            }
            sdkReceiver.register(context, sdkReceiver.getIntentFilter());
        }
    }

    public static String getAppName() {
        return appName;
    }

    public static String getSecurityToken() {
        return securityToken;
    }

    public static String getPublisherId() {
        return publisherId;
    }

    public static String getVersion() {
        return "0.8.8.5";
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private static void unregisterReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && sdkReceiver != null && appContext != null) {
            // appContext is the same context registerReceiver used, since initialize passes one
            // activity to both.
            sdkReceiver.unregister(appContext);
            // A second unregister would throw.
            sdkReceiver = null;
        }
    }

    /**
     * Carries the activity, publisher id and start time from validateSdk to the server response.
     * onInitSuccess completes initialisation; a response that is null, unsuccessful or has data
     * that is not a JsonContainer is dropped with no event, leaving initialized unchanged.
     */
    static final class SdkInitCallback implements ResponseListener<JsonContainer> {

        final Activity activity;
        final long start_time;
        final String publisherId;

        SdkInitCallback(Activity activity, String publisherId, long start_time) {
            this.activity = activity;
            this.publisherId = publisherId;
            this.start_time = start_time;
        }

        @Override
        public void onInitSuccess(Response<?> mResponse) {
            // validating for null Response Object
            if (mResponse != null && mResponse.getStatus() != null && mResponse.getStatus().isSuccessful()
                    && mResponse.getData() != null && mResponse.getData() instanceof JsonContainer) {
                JsonContainer serverAppProperties = (JsonContainer) mResponse.getData();
                // The server build config is applied before validate and before the URLs are read,
                // so the later steps see the server settings.
                SdkConfig.apply(serverAppProperties.getBuildConfig());
                serverAppProperties.validate();
                FileDownloader.setDownloadUrl(serverAppProperties.getDownloadUrl());
                FileDownloader.setBackupUrl(serverAppProperties.getBackupUrl());
                DatabaseHelper appPropertiesDataHelper = DatabaseHelper.getInstance(activity);
                // The stored properties are read before the insert below overwrites them, so the
                // comparison is against the previous run's values.
                JsonContainer appPropertiesJsonObj = appPropertiesDataHelper.getAppProperties().loadAppProperties();

                // Stored and server versions are compared: a new version starts with a cleared web cache
                boolean sameVersion = true;
                if (null != appPropertiesJsonObj) {
                    String dbVersion = appPropertiesJsonObj.getHtmlVersion();
                    String serverVersion = serverAppProperties.getHtmlVersion();
                    // sameVersion stays true when nothing is stored or the stored version is null;
                    // stored 3 against server 4 gives false, and so does a null server version
                    // against a stored one.
                    if (appPropertiesJsonObj != null && dbVersion != null) {
                        sameVersion = dbVersion.equals(serverVersion);
                    }
                }
                initHtmlWrapper(activity, serverAppProperties, sameVersion);
                // The insert comes after initHtmlWrapper, so the next run compares against this
                // server version.
                DatabaseHelper.getInstance(activity).getAppProperties().insertAppProperties(serverAppProperties);
                new DbTask() {
                    @Override
                    public Object doWork(Object param) {
                        // Loads the global style inside a DbTask; its start and finish hooks are
                        // empty.
                        AssetLoader.loadStyleAsync(activity, AssetLoader.StyleLoadTask.StyleType.GLOBAL_PARAMS_STYLE, null);
                        return null;
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }
                }.execute();
                // initialized is set and INIT_SDK posted only after the properties are stored, so
                // subscribers such as BannerView.onSdkEvent can load styles from the saved data.
                initialized = true;
                new InitTask().execute();

                SdkEvent sdkEvent = new SdkEvent(SdkEvent.Type.INIT_SDK);
                EventBus.getDefault().post(sdkEvent);
                Logger.debug(TAG, "CT validateSDK time = " + (((double) (System.currentTimeMillis() - start_time)) / 1000) + " seconds");
                if (testMode) {
                    Logger.print("Nimbus SDK has been successfully Initialized !");
                }

            }
        }

        @Override
        public void onInitFailure() {
            // Nothing here retries; the SDK stays uninitialised until initialize is called again.
            SdkEvent sdkEvent = new SdkEvent(SdkEvent.Type.INIT_SDK_FAIL_NO_SERVER_RESULT);
            EventBus.getDefault().post(sdkEvent);
        }

        /**
         * Logs "SDK Init" from doWork, separate from the "Session Start" logged in
         * initialize.
         */
        class InitTask extends DbTask {
            @Override
            public Object doWork(Object param) {
                EventManager.getInstance(activity).logEvent(activity,
                        null,
                        null,
                        EventManager.defaultLevel,
                        "SDK",
                        "SDK Init", publisherId);
                return null;
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        }
    }

    /**
     * Builds the banner view through BannerFactory, telling it whether the HTML version changed,
     * and starts loading it; when it reports initialised, only the elapsed time is logged.
     */
    static void initHtmlWrapper(final Activity activity, final JsonContainer serverAppProperties, boolean sameVersion) {

        Logger.debug(TAG, "initHtmlWrapper");
        final long start_time_sdk = System.currentTimeMillis();
        HtmlBannerView htmlBannerView = BannerFactory.create(activity, sameVersion);
        htmlBannerView.setSdkInitListener(new HtmlBannerView.SdkInitListener() {
            @Override
            public void onInitialized() {
                Logger.debug(SdkCore.TAG, "CT initHtmlWrapper time = " + (((double) (System.currentTimeMillis() - start_time_sdk)) / 1000) + " seconds");
            }
        });
        // loadUrl is given the server's HTML version string.
        htmlBannerView.loadUrl(serverAppProperties.getHtmlVersion());
    }
}
