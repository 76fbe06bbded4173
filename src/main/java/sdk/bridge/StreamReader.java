/*
 * Reads a whole byte stream into a String chunk by chunk, optionally abandoning the read when the
 * given task reports cancellation. It returns null on cancellation or IOException and closes the
 * input stream in every case.
 */
package sdk.bridge;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class StreamReader {
    public static String readStream(BufferedInputStream inputStream, final BridgeClient.RequestTask requestTask, final boolean checkCancelled) {
        ByteArrayOutputStream content = null;

        try {
            // available() serves only as a hint for the buffer's starting capacity.
            content = new ByteArrayOutputStream(inputStream.available());
            // Read the stream in chunks
            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            boolean finished = false;
            boolean cancelled = false;
            while (!finished) {
                // Cancellation is checked only after a chunk arrives, so a blocked read is not
                // interrupted; a read returning -1 at end of stream ends the loop.
                bytesRead = inputStream.read(buffer);
                if (bytesRead > 0) {
                    // Without a task to ask, a cancellable read stops at once
                    if (checkCancelled && (requestTask == null || requestTask.isCancelled())) {
                        cancelled = true;
                        finished = true;
                    } else {
                        content.write(buffer, 0, bytesRead);
                    }
                } else {
                    finished = true;
                }
            }

            if (cancelled) {
                return null;
            }
            // Decodes with the platform default charset; an empty stream gives "".
            return content.toString();
        } catch (IOException e) {
            // In case of an IOException the streams are closed below
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (content != null) {
                    content.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
