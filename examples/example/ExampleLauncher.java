// Starts the ad server stand-in, runs ExampleActivity under Robolectric (the host) and prints what happened.
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        AdServerStub server = new AdServerStub(0, new File("stubs/server/data"));
        server.start();
        try {
            ExampleActivity.serverUrl = server.getBaseUrl();
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
            // Let the background requests finish and their answers reach the main thread.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            controller.pause().stop().destroy();
            System.out.println("The stand-in received:");
            for (JSONObject request : server.getRequests()) {
                System.out.println("  " + request);
            }
        } finally {
            server.stop();
        }
    }
}
