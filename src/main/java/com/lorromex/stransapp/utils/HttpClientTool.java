/*
 * Hands out a new Apache HTTP client on each call, with connect and socket timeouts of 10 000 ms.
 */
package com.lorromex.stransapp.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientTool {

    /** A client with 10 s connect and read timeouts. */
    public static HttpClient getHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        // The socket timeout bounds each wait for data, not the whole request.
        HttpConnectionParams.setSoTimeout(params, 10000);
        return client;
    }
}
