package com.quavalia.shelaah.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes GET requests for the screens' background tasks.
 */
public class HttpHandler {

    /**
     * Returns the response body, or null when the request fails in any way.
     */
    public String makeServiceCall(String reqUrl) {
        try {
            // As Android's HTTP stack does, non-ASCII characters and spaces are sent
            // percent-encoded in UTF-8; what is already encoded stays as it is.
            StringBuilder ascii = new StringBuilder();
            for (byte b : reqUrl.getBytes("UTF-8")) {
                if (b < 0 || b == ' ') {
                    ascii.append(String.format("%%%02X", b & 0xFF));
                } else {
                    ascii.append((char) b);
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(ascii.toString()).openConnection();
            conn.setRequestMethod("GET");
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            conn.disconnect();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
