// The example host app: an Activity that initializes the SDK, shows its banner view and creates an interstitial.
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import sdk.ads.kit.core.common.SdkEvent;
import sdk.ads.kit.core.common.utils.SdkConfig;
import sdk.ads.kit.core.listeners.SdkEventSource;
import sdk.core.InterstitialAd;
import sdk.core.SdkCore;

public class ExampleActivity extends Activity implements SdkEventSource {

    /** The ad server's address; the launcher points it at the stand-in. */
    public static String serverUrl = "http://127.0.0.1:8080/";

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);

        SdkConfig.serverUrl = serverUrl;
        SdkCore.registerSdkEvents(this);
        SdkCore.setTestMode(true);
        SdkCore.initialize(this, "12345", "example-token");

        layout.addView(SdkCore.createView(this));
        interstitialAd = new InterstitialAd(this, InterstitialAd.AdType.INTERSTITIAL);
    }

    @Override
    public void onSdkEvent(SdkEvent event) {
        System.out.println("SdkEvent: " + event.getType());
    }

    @Override
    protected void onDestroy() {
        interstitialAd.destroy();
        super.onDestroy();
    }
}
