/*
 * Stand-in for KJFrame's HttpCallBack (org.kymjs.kjframe), which no registry serves.
 * KJHttp and KJBitmap call it on the main thread: onSuccess or onFailure, then onFinish.
 */
package org.kymjs.kjframe.http;

public abstract class HttpCallBack {
    public void onSuccess(String t) {
    }

    /** The raw body; by default handed on as text. */
    public void onSuccess(byte[] t) {
        onSuccess(new String(t, java.nio.charset.Charset.forName("UTF-8")));
    }

    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }

    /** The stand-in KJHttp reads a reply whole and never reports progress. */
    public void onLoading(long count, long current) {
    }
}
