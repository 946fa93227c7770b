/*
 * Fetches a URL over HTTP and returns the whole response body as a string.
 */
package com.dorrara.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * Blocking GET that returns the body as UTF-8 text. Must not run on the main thread.
     */
    public static String sendGet2(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each timeout is 5 seconds, so a camera that does not answer makes the call fail with an
        // IOException instead of hanging.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // getInputStream throws for an error status, so only a successful response reaches the
        // read loop.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
