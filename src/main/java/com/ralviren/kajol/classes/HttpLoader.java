/*
 * Fetches a URL with HttpURLConnection, using a 10 s connect timeout and a 15 s read timeout, and
 * copies the whole body into memory in 8 KB reads. A status other than 200 becomes an IOException
 * naming the code and the URL. Because the status is checked inside the try, the connection is
 * disconnected on every path after it opens.
 */
package com.ralviren.kajol.classes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpLoader {

    /**
     * Returns the body of a GET as a String. Throws on a connection failure or an answer other
     * than HTTP 200.
     */
    public String loadDataByGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
