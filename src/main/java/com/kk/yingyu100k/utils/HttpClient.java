package com.kk.yingyu100k.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Plain blocking HTTP, for background threads. */
public class HttpClient {
    private static final int TIMEOUT_MS = 15000;

    /**
     * GETs the URL (through UrlBuilder.build) and puts the reply body as UTF-8 text into holder.value
     * (null when there is none). Returns the HTTP status, -1 when no reply came.
     */
    public static int fetch(String url, ResponseHolder<String> holder) {
        holder.value = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(UrlBuilder.build(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    holder.value = new String(out.toByteArray(), "UTF-8");
                } finally {
                    in.close();
                }
            }
            return status;
        } catch (IOException e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
