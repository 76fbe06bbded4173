// Fetches asset files from the download address, falling back to the backup address.
package sdk.bridge;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import sdk.ads.kit.core.common.utils.Logger;

public class FileDownloader {

    private static final String TAG = FileDownloader.class.getSimpleName();

    private static String downloadUrl;
    private static String backupUrl;

    public static void setDownloadUrl(String url) {
        downloadUrl = url;
    }

    public static void setBackupUrl(String url) {
        backupUrl = url;
    }

    /**
     * An address with a scheme is fetched as it is. A bare name is fetched from the download
     * address + name, then from the backup address + name. Returns whether dest was written.
     */
    public static boolean download(String url, File dest) {
        if (Uri.parse(url).getScheme() != null) {
            return fetch(url, dest);
        }
        return (downloadUrl != null && fetch(downloadUrl + url, dest))
                || (backupUrl != null && fetch(backupUrl + url, dest));
    }

    /**
     * Writes into a temporary file that becomes dest only once complete, so no partial file is left.
     */
    private static boolean fetch(String address, File dest) {
        File part = new File(dest.getPath() + ".part");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            in = new BufferedInputStream(connection.getInputStream());
            out = new FileOutputStream(part);
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
            out.close();
            out = null;
            return part.renameTo(dest);
        } catch (IOException e) {
            Logger.error(TAG, "Error when trying to download " + address + ": " + e.getMessage());
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Logger.error(TAG, "Error when trying to close " + address + ": " + e.getMessage());
            }
            part.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
