/*
 * Sends the app's requests to its back ends over three channels: a SOAP getData call whose target
 * is picked by probing each configured end point, and two plain JSON POSTs to fixed hosts.
 * getNearestEndPoint starts one probe thread per address and keeps the fastest one that answers
 * 200. It caches that address in static fields shared under connectionCheckLock until post sees an
 * IOException and clears the cache. post also tags the request with app version fields, may open
 * the update screen, and turns failures into a status N JSON reply. A trust manager array passes
 * each certificate check to the platform default.
 */
package com.lorromex.stransapp.httphelper;

import android.content.Context;

import com.lorromex.stransapp.BuildConfig;
import com.lorromex.stransapp.activity.UpdateActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HttpDatas {

    /**
     * Timeout in milliseconds (60 s) given to the SOAP transport; the probes use their own 5 s
     * limits.
     */
    private static final int TIME_OUT = 60000;

    /**
     * True while no end point is cached; cleared by the first probe to answer 200 and set again by
     * post after an IOException. Read and written only under connectionCheckLock.
     */
    private static boolean needCheckNetwork = true;
    /**
     * Starts as the first configured address, so that is what callers get if no probe answers
     * before the wait ends.
     */
    private static String endPoint = BuildConfig.END_POINT_ARRAY[0];
    private static final Object connectionCheckLock = new Object();
    /**
     * Fastest probe time seen so far in ms; Long.MAX_VALUE means none yet, so the first 200 reply
     * always wins and wakes the waiter.
     */
    private static long minTime = Long.MAX_VALUE;

    private static String getNearestEndPoint() {
        synchronized (connectionCheckLock) {
            if (!needCheckNetwork) {
                return endPoint;    // a reachable end point was already found, no need to recheck
            }
        }

        // One thread per address, none of them joined; a late thread that beats minTime may still
        // replace endPoint after this method returns, which only affects later calls.
        for (final String address : BuildConfig.END_POINT_ARRAY) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // if the URL address can be connected, measure its responding time
                        URL url = new URL(address + "?echo=true");
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);  // 设置读取超时为5秒

                        // Timing starts just before connect and ends after the status line is
                        // read, so it covers both connecting and the first response.
                        long beforeTime = System.currentTimeMillis();
                        conn.connect();
                        if (conn.getResponseCode() == 200) {
                            long responding = System.currentTimeMillis() - beforeTime;
                            // find the address corresponding to the min time
                            synchronized (connectionCheckLock) {
                                // Example: replies in 120 ms and then 80 ms leave the 80 ms
                                // address chosen; a later 150 ms reply changes nothing.
                                if (responding < minTime) {
                                    endPoint = address;
                                    minTime = responding;
                                    needCheckNetwork = false;
                                    // Wakes the caller blocked in the wait below as soon as any
                                    // address qualifies.
                                    connectionCheckLock.notify();
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        synchronized (connectionCheckLock) {
            // The flag is checked under the lock so a probe that finished before this point is not
            // missed. Otherwise the caller waits at most 5 s, then returns whatever endPoint
            // holds, possibly the initial first address.
            if (needCheckNetwork) {
                try {
                    connectionCheckLock.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return endPoint;
    }

    /**
     * Passes no Context, so the update check in the full overload is skipped.
     */
    public static String post(String user, String pwd, String commandCode, String inputJSON) {
        return post(user, pwd, commandCode, inputJSON, null);
    }

    public static String post(String user, String pwd, String commandCode, String inputJSON, Context context) {
        JSONObject json;
        try {
            // Malformed inputJSON makes the call return null before any network use.
            json = new JSONObject(inputJSON);
            // Version tags go into each request body; keys of the same name already in the input
            // are overwritten.
            json.put("versionNumber", "5.3.5");
            json.put("versionPhoneType", "Android");
            json.put("buildId", 400);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        String result = null;
        String nameSpace = "http://ws.web.tms.yh.com/";
        String methodName = "getData";
        String soapAction = nameSpace + methodName;
        SoapObject request = new SoapObject(nameSpace, methodName);
        request.addProperty("userName", user);
        request.addProperty("password", pwd);
        request.addProperty("cmd", commandCode);
        // reqData carries the tagged JSON as a single string property.
        request.addProperty("reqData", json.toString());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.bodyOut = request;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);

        // End point selection happens here and may block up to 5 s when none is cached.
        HttpTransportSE ht = new HttpTransportSE(getNearestEndPoint(), TIME_OUT);

        try {
            ht.call(soapAction, envelope);
            SoapObject params = (SoapObject) envelope.bodyIn;
            // The reply text is the first property of the SOAP response body.
            result = params.getProperty(0).toString();

            // Only callers passing a Context get the update check: the reply must parse as JSON
            // with status N and isUp Y. build, version and buildType must then all be present, or
            // getString throws into the catch below.
            if (context != null) {
                if (result.length() > 0) {
                    JSONObject params1 = new JSONObject(result);
                    if (params1.has("status")) {
                        if (params1.getString("status").equals("N")) {
                            if (params1.has("isUp")) {
                                if (params1.getString("isUp").equals("Y")) {
                                    String build = params1.getString("build");
                                    String version = params1.getString("version");
                                    String buildType = params1.getString("buildType");
                                    UpdateActivity.onShow(context, version, build, buildType);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Only IOExceptions clear the cached end point and minTime, so the next call probes
            // again; other failures keep it.
            if (ex instanceof IOException) {
                synchronized (connectionCheckLock) {
                    needCheckNetwork = true;
                    minTime = Long.MAX_VALUE;
                }
            }
            // Any failure, including an unparseable reply during the update check, replaces result
            // with {"status":"N","msg":...}. If building that object fails, result keeps its
            // earlier value.
            JSONObject msg = new JSONObject();
            try {
                msg.put("status", "N");
                msg.put("msg", ExceptionCode(ex));
                result = msg.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Maps exception type to a fixed user-facing message; unlisted types, such as
     * ClassCastException or JSONException, get the last, generic one.
     */
    private static String ExceptionCode(Exception e) {
        String result;
        if (e instanceof HttpException) {
            result = "请求失败 网络异常";
        } else if (e instanceof SocketTimeoutException) {
            result = "请求失败 响应超时";
        } else if (e instanceof ConnectTimeoutException) {
            result = "请求失败 请求超时";
        } else if (e instanceof UnknownHostException) {
            result = "请求失败 无法连接服务器";
        } else {
            result = "请求失败 服务器无响应";
        }
        return result;
    }

    public static String postSpareParts(String Cmd, String vin, String cwh, String sdno){
        String result = null;
        // Builds escaped inner JSON text. For vin A, cwh B, sdno C, the characters are
        // \"VIN\":\"A\",\"CWH\":\"B\",\"LN\":\"C\" with literal backslashes, ready to sit inside a
        // quoted string.
        String JSONString = "\\\"VIN\\\":\\\""+vin+"\\\",\\\"CWH\\\":\\\""+cwh+"\\\",\\\"LN\\\":\\\""+sdno+"\\\"";

        HttpPost request;
        try {
            String url = "http://" + BuildConfig.WMS_HOST + "/WMSTEST2/REST/ReceiveData";
            request = new HttpPost(url);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-Type", "application/json");
        } catch (IllegalArgumentException e) {
            System.out.println("网络调用出现异常，请检查访问的URL的书写！");
            return null;
        } catch (Exception e) {
            System.out.println("网络调用出现异常，请检查网络是否开启！");
            return null;
        }

        String reqcode = "AJAPPTEST";
        // ReqValue is therefore a JSON string holding an object, e.g.
        // {"ReqCmd":"X","ReqCode":"AJAPPTEST","ReqValue":"{\"VIN\":\"A\",...}"}.
        String input = "{\"ReqCmd\":\"" + Cmd + "\",\"ReqCode\":\"" + reqcode + "\",\"ReqValue\":\"{" + JSONString + "}\"}";
        // Preset to the network failure text, so a caught exception returns it; the response body
        // is returned only for status 200.
        result = "网络异常";
        try {
            StringEntity entity = new StringEntity(input, "UTF-8");
            request.setEntity(entity);
            org.apache.http.HttpResponse response = new DefaultHttpClient().execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity());
            } else {
                result = "网络异常";
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Posts input unchanged. Returns the body on 200, an error JSON with code and desc on other
     * statuses, and null when building or executing the request throws.
     */
    public static String grabPost(String input) {
        String result;
        HttpPost request;
        try {
            String url = "http://" + BuildConfig.GRAB_HOST + "/api/lsp";

            request = new HttpPost(url);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-Type", "application/json");
            StringEntity entity = new StringEntity(input, "UTF-8");
            request.setEntity(entity);
            org.apache.http.HttpResponse response = new DefaultHttpClient().execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(response.getEntity());
            } else {
                JSONObject json = new JSONObject();
                json.put("code", "error");
                json.put("desc", "无法连接服务器");
                result = json.toString();
            }
        } catch (IllegalArgumentException e) {
            System.out.println("网络调用出现异常，请检查访问的URL的书写！");
            return null;
        } catch (Exception e) {
            System.out.println("网络调用出现异常，请检查网络是否开启！");
            return null;
        }
        // Reached only for non-200 responses, and yields the same error JSON as the branch above.
        try {
            JSONObject json = new JSONObject();
            json.put("code", "error");
            json.put("desc", "无法连接服务器");
            result = json.toString();
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * init with a null KeyStore loads the platform's default trust store. The first X509 manager
     * found is returned, and both failure paths surface as IllegalStateException.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * Each check goes to the platform manager, so certificates are accepted or rejected exactly as
     * by default. The delegate is built during class initialization, so an IllegalStateException
     * there makes loading HttpDatas fail.
     */
    static TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
        private final X509TrustManager platformTrustManager = defaultTrustManager();

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platformTrustManager.getAcceptedIssuers();
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            platformTrustManager.checkClientTrusted(certs, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            platformTrustManager.checkServerTrusted(certs, authType);
        }
    }};
}
