package com.pelnenix.bearing.net.httpclient;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's HTTP client for the server's JSON API.
 */
public class CompassHttpClient {
    private static final CompassHttpClient instance = new CompassHttpClient();

    public static CompassHttpClient getInstance() {
        return instance;
    }

    /**
     * GETs the URL on the calling thread. The result holds the parsed JSON body, or the error when
     * the request fails or the status is not 2xx.
     */
    public CompassHttpResult synchronousGet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                return new CompassHttpResult(null, new IOException("HTTP " + status + " from " + url));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            }
            Object json = new JSONTokener(body.toString("UTF-8")).nextValue();
            return new CompassHttpResult(new CompassHttpResult.Response(json), null);
        } catch (IOException | JSONException e) {
            return new CompassHttpResult(null, e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
