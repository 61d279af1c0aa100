package com.lorromex.stransapp.face;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.lorromex.stransapp.BuildConfig;
import com.lorromex.stransapp.face.exception.FaceError;
import com.lorromex.stransapp.face.model.AccessToken;
import com.lorromex.stransapp.face.model.FaceModel;
import com.lorromex.stransapp.face.model.RegResult;
import com.lorromex.stransapp.face.utils.OnResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's client of the face service: registration of a driver's face, 1:1 verification against
 * the face registered under an ID card number, 1:N identification among the registered faces.
 * It POSTs JSON to http://FACE_HOST/face/... (pictures as Base64 JPEG). Each call runs on a worker
 * thread and answers its listener on the main thread; a refusal comes as a FaceError carrying the
 * service's code (216611 user not found, 216618 no user in the group).
 */
public class APIService {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Made lazily under the class lock in getInstance, so all callers share one instance and its
     * token.
     */
    private static APIService instance;

    /**
     * Volatile because the token call writes it on a worker thread and later calls read it on
     * others.
     */
    private volatile String accessToken;

    private APIService() {
    }

    public static synchronized APIService getInstance() {
        if (instance == null) {
            instance = new APIService();
        }
        return instance;
    }

    /** Fetches the token the other calls carry, with the app's API key and secret key. */
    public void initAccessTokenWithAkSk(final OnResultListener<AccessToken> listener, Context context,
                                        final String ak, final String sk) {
        run(listener, new Job<AccessToken>() {
            @Override
            public AccessToken call() throws FaceError, JSONException {
                JSONObject body = new JSONObject();
                body.put("grant_type", "client_credentials");
                body.put("client_id", ak);
                body.put("client_secret", sk);
                JSONObject reply = post("token", body);
                // expires_in falls back to 0 when missing, but a missing access_token fails the
                // call with a JSON error.
                AccessToken token = new AccessToken(reply.getString("access_token"), reply.optLong("expires_in"));
                accessToken = token.getAccessToken();
                return token;
            }
        });
    }

    /** Who the face in the picture is: the best match among the registered faces, with its score. */
    public void identify(final OnResultListener<FaceModel> listener, final File file) {
        run(listener, new Job<FaceModel>() {
            @Override
            public FaceModel call() throws FaceError, JSONException {
                JSONObject body = request(file);
                // A reply without a result gives the listener null through onResult, not an error.
                return face(post("identify", body).optJSONObject("result"));
            }
        });
    }

    /** Compares the face in the picture with the one registered under idCard. */
    public void verify(final OnResultListener<FaceModel> listener, final File file, final String idCard) {
        run(listener, new Job<FaceModel>() {
            @Override
            public FaceModel call() throws FaceError, JSONException {
                JSONObject body = request(file);
                body.put("uid", idCard);
                return face(post("verify", body).optJSONObject("result"));
            }
        });
    }

    /** Registers the face in the picture under uid, storing userInfo with it. */
    public void reg(final OnResultListener<RegResult> listener, final File file, final String uid, final String userInfo) {
        run(listener, new Job<RegResult>() {
            @Override
            public RegResult call() throws FaceError, JSONException {
                JSONObject body = request(file);
                body.put("uid", uid);
                body.put("user_info", userInfo);
                // The whole reply is kept as text; only its error_code is checked here.
                return new RegResult(post("reg", body).toString());
            }
        });
    }

    /**
     * The faces registered under idCard; null when there is none (the callers' "no face bound yet").
     */
    public void adjugeReg(final String idCard, final OnResultListener<List<FaceModel>> listener) {
        run(listener, new Job<List<FaceModel>>() {
            @Override
            public List<FaceModel> call() throws FaceError, JSONException {
                // getuser sends no picture, only the token and the uid.
                JSONObject body = request(null);
                body.put("uid", idCard);
                JSONArray faces = post("getuser", body).optJSONArray("result");
                // An empty array is also reported as null. A user-not-found answer (216611) comes
                // through onError instead, because post throws it.
                if (faces == null || faces.length() == 0) {
                    return null;
                }
                List<FaceModel> list = new ArrayList<>();
                for (int i = 0; i < faces.length(); i++) {
                    list.add(face(faces.getJSONObject(i)));
                }
                return list;
            }
        });
    }

    private interface Job<T> {
        T call() throws FaceError, JSONException;
    }

    /** Runs job on a worker thread and hands its result or error to listener on the main thread. */
    private static <T> void run(final OnResultListener<T> listener, final Job<T> job) {
        // The handler is bound to the main looper, so listeners run on the UI thread whichever
        // thread made the call.
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call gets its own new thread, so calls are neither queued nor ordered against each
        // other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = job.call();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(result);
                        }
                    });
                } catch (JSONException e) {
                    fail(new FaceError(FaceError.JSON_PARSE_ERROR, "人脸服务返回数据解析失败", e));
                } catch (FaceError e) {
                    fail(e);
                }
            }

            private void fail(final FaceError error) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                    }
                });
            }
        }, "face-service").start();
    }

    /** A request body with the token and, when file is given, the picture. */
    private JSONObject request(File file) throws FaceError, JSONException {
        JSONObject body = new JSONObject();
        body.put("access_token", accessToken == null ? "" : accessToken);
        if (file != null) {
            // NO_WRAP keeps the Base64 on one line, with no line breaks inside the JSON string.
            body.put("image", Base64.encodeToString(readFile(file), Base64.NO_WRAP));
        }
        return body;
    }

    private static FaceModel face(JSONObject o) {
        if (o == null) {
            return null;
        }
        // Missing fields take the optString and optDouble defaults (score and liveness 0) instead
        // of failing the call.
        return new FaceModel(o.optString("uid"), o.optString("user_info"), o.optString("group_id"),
                o.optDouble("score", 0), o.optDouble("faceliveness", 0));
    }

    private static byte[] readFile(File file) throws FaceError {
        // A missing picture fails the call with IMAGE_READ_ERROR before any request is sent.
        if (file == null || !file.isFile()) {
            throw new FaceError(FaceError.IMAGE_READ_ERROR, "图片文件不存在");
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            throw new FaceError(FaceError.IMAGE_READ_ERROR, "图片文件读取失败", e);
        }
    }

    /** POSTs body to the service's api and returns its answer, or throws the error it reports. */
    private static JSONObject post(String api, JSONObject body) throws FaceError, JSONException {
        HttpURLConnection conn = null;
        String text;
        try {
            conn = (HttpURLConnection) new URL("http://" + BuildConfig.FACE_HOST + "/face/" + api).openConnection();
            // Up to 10 s to connect and 30 s for the reply; a timeout is an IOException, so it
            // becomes NETWORK_REQUEST_ERROR.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(UTF_8));
            }
            // Any status other than 200 fails as NETWORK_REQUEST_ERROR, with the status in the
            // message, and the body is not read.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new FaceError(FaceError.NETWORK_REQUEST_ERROR, "人脸服务请求失败(HTTP " + status + ")");
            }
            try (InputStream in = conn.getInputStream()) {
                text = new String(readAll(in), UTF_8);
            }
        } catch (IOException e) {
            throw new FaceError(FaceError.NETWORK_REQUEST_ERROR, "人脸服务连接失败,请检查网络", e);
        } finally {
            if (conn != null) {
                // This runs on every path, including the HTTP error thrown above.
                conn.disconnect();
            }
        }
        // A body that is not JSON throws JSONException, which run turns into JSON_PARSE_ERROR.
        JSONObject reply = new JSONObject(text);
        // An HTTP 200 can still carry a refusal: a non-zero error_code becomes a FaceError with
        // the service's own code and message.
        if (reply.optInt("error_code", 0) != 0) {
            throw new FaceError(reply.getInt("error_code"), reply.optString("error_msg"));
        }
        return reply;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads to end of stream in 8 KB chunks, so the whole body is held in memory.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
