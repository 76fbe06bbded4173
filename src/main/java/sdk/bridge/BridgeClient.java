// Sends one command with its params to the ad server and hands the answer back on the main thread.
package sdk.bridge;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import sdk.ads.kit.core.common.utils.Logger;
import sdk.ads.kit.core.common.utils.SdkConfig;

public class BridgeClient {

    private static final String TAG = BridgeClient.class.getSimpleName();

    public interface Callback {
        /**
         * Called on the main thread with the answer text, or null when the request failed.
         */
        void onResult(String response);
    }

    public static void send(BridgeCommand command, JSONObject params, Callback callback) {
        new RequestTask(command, params, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * POSTs {"command":NAME,"params":{...}} to SdkConfig.serverUrl and reads the answer.
     */
    public static class RequestTask extends AsyncTask<Void, Void, String> {

        private final BridgeCommand command;
        private final JSONObject params;
        private final Callback callback;

        RequestTask(BridgeCommand command, JSONObject params, Callback callback) {
            this.command = command;
            this.params = params;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                JSONObject body = new JSONObject();
                body.put("command", command.name());
                body.put("params", params);

                connection = (HttpURLConnection) new URL(SdkConfig.serverUrl).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();

                // A non-2xx answer makes getInputStream throw, so it counts as a failure.
                return StreamReader.readStream(new BufferedInputStream(connection.getInputStream()), this, true);
            } catch (Exception e) {
                Logger.error(TAG, "Error when trying to send " + command + ": " + e.getMessage());
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            if (callback != null) {
                callback.onResult(response);
            }
        }
    }
}
