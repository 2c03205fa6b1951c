// Stand-in for the outside HTTP library: HTTP on a background thread, POST when params are given.
package com.network.http;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class HttpClient {

    public interface Listener {
        void onResponse(HttpResponse response);
    }

    private static final HttpClient instance = new HttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    public void request(String url, String params, Listener listener) {
        request(url, params, listener, null);
    }

    public void request(String url, String params, Listener listener, Object tag) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (params != null) {
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(params.getBytes("UTF-8"));
                }
                Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                if (listener != null) {
                    listener.onResponse(new HttpResponse(body.hasNext() ? body.next() : ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
