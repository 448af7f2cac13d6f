/*
 * Stand-in for KJFrame's KJHttp (org.kymjs.kjframe), which no registry serves: a small HTTP client
 * over HttpURLConnection. Each request runs on its own thread; the callback runs on the main thread.
 */
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A reply whose status is outside 200 to 299 becomes an HttpError, so the callback gets onFailure
 * with that status and the server's reason phrase; any other exception gives onFailure with -1,
 * and every outcome ends with onFinish.
 */
public class KJHttp {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void get(String url, HttpCallBack callBack) {
        request(url, null, callBack);
    }

    public void jsonPost(String url, HttpParams params, HttpCallBack callBack) {
        request(url, params.getJsonParams().getBytes(java.nio.charset.Charset.forName("UTF-8")), callBack);
    }

    /** Fetches url (a POST of body when it is not null) and reports the reply's bytes. */
    static byte[] fetch(String url, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            connection.disconnect();
            throw new HttpError(code, connection.getResponseMessage());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        connection.disconnect();
        return bytes.toByteArray();
    }

    private void request(final String url, final byte[] body, final HttpCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(callBack, fetch(url, body), 0, null);
                } catch (HttpError e) {
                    deliver(callBack, null, e.code, e.getMessage());
                } catch (Exception e) {
                    deliver(callBack, null, -1, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    void deliver(final HttpCallBack callBack, final byte[] data, final int errorNo, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    callBack.onSuccess(data);
                } else {
                    callBack.onFailure(errorNo, msg);
                }
                callBack.onFinish();
            }
        });
    }

    static class HttpError extends Exception {
        final int code;

        HttpError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
