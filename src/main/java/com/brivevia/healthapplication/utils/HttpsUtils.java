/*
 * Sends HTTP GET and POST requests for JSON beans and for QR-code images, each on its own new
 * thread, and reports back through OnResultFromWeb callbacks on those worker threads, not the main
 * thread. The bean methods take a map from URL to a template bean. The template's class picks the
 * type the response JSON is parsed into, and for POST the template itself, serialized and
 * optionally encrypted, is the body. Each entry reports as it ends, and the last one to end also
 * reports the whole result map.
 */
package com.brivevia.healthapplication.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.brivevia.devices.bt4.BleLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Description 网络请求
 */
public class HttpsUtils {
    private static final String TAG = "HttpsUtils";
    /** 是否需要加密传输 */
    public static boolean sSMS =false;

    /**
     * 获得单个Bean对象
     *
     * @param key
     * @param value
     * @param onResultFromWeb
     */
    public static void returnBeanFromWeb_get(@NonNull String key, IBean value, @NonNull OnResultFromWebImpl onResultFromWeb) {
        // Wraps a single URL and template in a map so the multi-request path handles it; the
        // result map will hold one entry.
        Map<String, IBean> requetMap = new HashMap<>();
        requetMap.put(key, value);
        returnBeansFromWeb_get(requetMap, onResultFromWeb);
    }

    /**
     * 获得单个Bean对象Map
     *
     * @param map
     * @param onResultFromWeb
     */
    public static void returnBeansFromWeb_get(@NonNull Map<String, IBean> map, @NonNull OnResultFromWebImpl onResultFromWeb) {
        Map<String, String> requsetProperties = new HashMap<>();
        // Sets only the requested-with header, since a GET has no body.
        requsetProperties.put("requested-with", "android");
        getBeansFromWeb_get(map, requsetProperties, onResultFromWeb);
    }
    /**
     * 获得单个Bean对象
     * @param key
     * @param value
     * @param onResultFromWeb
     */
    public static void returnBeanFromWeb_post(@NonNull String key, IBean value, @NonNull OnResultFromWebImpl onResultFromWeb) {
        Map<String, IBean> requetMap = new HashMap<>();
        requetMap.put(key, value);
        returnBeansFromWeb_post(requetMap, onResultFromWeb);
    }

    /**
     *
     * @param map
     * @param onResultFromWeb
     */
    public static void returnBeansFromWeb_post(@NonNull Map<String, IBean> map, @NonNull OnResultFromWebImpl onResultFromWeb) {
        Map<String, String> requsetProperties = new HashMap<>();
        requsetProperties.put("requested-with", "android");
        // The form content type matches the body that getBeansFromWeb_post builds when given a
        // parameter key: jsonBean=<url-encoded JSON>.
        requsetProperties.put("Content-Type", "application/x-www-form-urlencoded");
        getBeansFromWeb_post(map,"jsonBean",requsetProperties, onResultFromWeb);
    }
    /**
     * 获取二维码网络图片BitmapOfQRCode
     * @param url
     * @param onResultFromWeb
     */
    public static void returnQRBitmapFromWeb_get(@NonNull final String url, @NonNull final OnResultFromWebImpl onResultFromWeb) {
        // Failures are never thrown to the caller; they surface only as a null bitmap in the
        // callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Logs the URL to the file log, then decodes the response. Any failure, such
                    // as a bad URL or a timeout, is reported as a null Bitmap.
                    FileLogs.out("\r\n-------------------[SEND DATA]----------------------------\r\n",  "\r\n" + url);
                    onResultFromWeb.onResult(submitGetData_BitmapOfQRCode(url));
                } catch (Exception e) {
                    e.printStackTrace();
                    onResultFromWeb.onResult((Bitmap) null);
                }
            }
        }).start();
    }

    public static void returnQRCodeFromWeb_Post(@NonNull Map<String, IBean> map, @NonNull OnResultFromWebImpl onResultFromWeb) {
        Map<String, String> requsetProperties = new HashMap<>();
        // A null parameter key makes the POST send the bean JSON itself as the body, which is why
        // the content type here is application/json.
        requsetProperties.put("Content-Type", "application/json");
        getBeansFromWeb_post(map,null,requsetProperties, onResultFromWeb);
    }


    /**
     * Decodes the response stream straight into a Bitmap. BitmapFactory returns null when the
     * bytes are not an image, and that null is passed on unchanged.
     */
    private static Bitmap submitGetData_BitmapOfQRCode(String urlPath) throws Exception{
        URL url = new URL(urlPath);
        BleLog.e(TAG,"request url: " +urlPath);
        URLConnection conn = url.openConnection();
        // Only the connect wait is bounded, to 6 seconds; no read timeout is set here.
        conn.setConnectTimeout(6000);
        conn.setRequestProperty("requested-with", "android");
        InputStream in = conn.getInputStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
    private static String submitPostData(@NonNull String urlPath, Map<String, String> param, String bodyJson, @NonNull Map<String, String> requsetProperties) throws Exception {
        byte[] data;
        // A null param means a raw body, sent as the JSON string's UTF-8 bytes; otherwise the map
        // becomes a URL-encoded form.
        if (param == null){
            data= bodyJson.getBytes("UTF-8");
        }else {
            data= getRequestBodyData(param,"UTF-8");
        }
        URL url = new URL(urlPath);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // The connect wait is 5 seconds here, against 6 for GET; reads are not bounded.
        httpURLConnection.setConnectTimeout(5000); //设置连接超时为5秒
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setRequestMethod("POST"); //设置请求方式
        httpURLConnection.setUseCaches(false);// Post 请求不能使用缓存
        // Content-Length comes from the final byte count. Headers from requsetProperties are
        // applied after it, so a same-named entry there would replace it.
        httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));//设置参数的长度
        for (Map.Entry<String, String> entry : requsetProperties.entrySet()) {
            httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        try {
            OutputStream outputStream = httpURLConnection.getOutputStream(); //获得一个输出流,向服务器写数据
            try {
                outputStream.write(data);
            } finally {
                outputStream.close();
            }
            // Only status 200 yields a body. Any other status returns null, which beanFromJson
            // turns into a null bean.
            int response = httpURLConnection.getResponseCode(); //调用此方法就不必再使用 conn.connect()方法
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    // The bytes are decoded with the platform default charset, whereas the GET
                    // path reads as UTF-8.
                    return new String(bos.toByteArray());
                } finally {
                    inputStream.close();
                }
            }
            return null;
        } finally {
            // disconnect runs on both the success path and the error path once the exchange is
            // over.
            httpURLConnection.disconnect();
        }
    }
    /**
     * Builds key=value pairs joined by '&', encoding only the values. For {jsonBean: {"a":1}} the
     * result is jsonBean=%7B%22a%22%3A1%7D. With an empty map, the final deleteCharAt gets index
     * -1 and throws, and the catch leaves an empty body.
     */
    private static byte[] getRequestBodyData(Map<String, String> param, String encode) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                stringBuilder.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1); //删除最后一个 & 符号
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString().getBytes();
    }


    /**
     * 获取网络图片
     * @param url
     * @param onResultFromWeb
     */
    public static void getQRBitmapFromWeb_get(@NonNull final String url, @NonNull final OnResultFromWebImpl onResultFromWeb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same as returnQRBitmapFromWeb_get, but without the file log entry.
                    onResultFromWeb.onResult(submitGetData_BitmapOfQRCode(url));
                } catch (Exception e) {
                    e.printStackTrace();
                    onResultFromWeb.onResult((Bitmap) null);
                }
            }
        }).start();
    }

    /**
     * Routes to the variant that sends only the requested-with header and skips the file log.
     */
    public static void getBeanFromWeb_get(@NonNull String key, IBean value, @NonNull OnResultFromWebImpl onResultFromWeb) {
        Map<String, IBean> requetMap = new HashMap<>();
        requetMap.put(key, value);
        getBeansFromWeb_get1(requetMap, onResultFromWeb);
    }


    public static void getBeansFromWeb_get1(@NonNull Map<String, IBean> map, @NonNull OnResultFromWebImpl onResultFromWeb) {
        // The map is shared by all entry threads. The thread whose request ends last calls
        // onResult(map), once, with every result.
        final Map<String, IBean> responseBeanMap = Collections.synchronizedMap(new HashMap<String, IBean>());
        // Counts the entries still running. Starting at the map size lets the thread that brings
        // it to zero know it is last. With an empty map, no thread starts and onResult(Map) is not
        // called.
        final AtomicInteger remaining = new AtomicInteger(map.size());
        for (final Map.Entry<String, IBean> entry : map.entrySet()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stays as set here if the template is null and getClass throws, so such a
                    // failure is recorded under the empty key.
                    String beanClassName = "";
                    try {
                        beanClassName = entry.getValue().getClass().getSimpleName();
                        final String url = entry.getKey();
                        BleLog.e(TAG,"request url: " +url);
                        final String responseJson = submitGetData(url);
                        BleLog.e(TAG,"response json: " +responseJson);
                        IBean responseBean = JsonSeriaUtil.beanFromJson(responseJson, entry.getValue().getClass());
                        // Results are keyed by the template's simple class name, not by URL. Two
                        // entries with the same bean class therefore overwrite each other in the
                        // map, while each still gets its own per-entry callback.
                        responseBeanMap.put(beanClassName, responseBean);
                        // Per-entry callbacks run on separate threads and may overlap, so
                        // listeners must handle concurrent calls.
                        onResultFromWeb.onResult(beanClassName, responseBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseBeanMap.put(beanClassName, null);
                        onResultFromWeb.onResult(beanClassName, null);
                    }
                    // This runs after the entry's result is stored, on success or failure, so the
                    // map holds every entry's result when the last thread calls back.
                    if (remaining.decrementAndGet() == 0) {
                        onResultFromWeb.onResult(responseBeanMap);
                    }
                }
            }).start();
        }
    }

    /**
     * Reads the body line by line as UTF-8 and joins the lines with no separator, so
     * "{\n\"a\":1\n}" comes back as {"a":1}.
     */
    private static String submitGetData(String urlPath) throws Exception{
        URL url = new URL(urlPath);
        URLConnection conn = url.openConnection();
        conn.setConnectTimeout(6000);
        conn.setRequestProperty("requested-with", "android");
        InputStream in = conn.getInputStream();
        String line;
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            reader.close();
            in.close();
        }
        return builder.toString();
    }

    /**
     * Like getBeansFromWeb_get1, but takes the headers from the caller and writes send and
     * response markers to the file log.
     */
    private static void getBeansFromWeb_get(@NonNull Map<String, IBean> map, Map<String, String> requsetProperties, @NonNull OnResultFromWebImpl onResultFromWeb) {
        final Map<String, IBean> responseBeanMap = Collections.synchronizedMap(new HashMap<String, IBean>());
        final AtomicInteger remaining = new AtomicInteger(map.size());
        for (final Map.Entry<String, IBean> entry : map.entrySet()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String beanClassName = "";
                    try {
                        beanClassName = entry.getValue().getClass().getSimpleName();
                        String url = entry.getKey();
                        BleLog.e(TAG,"request url: " +url);
                        // Only the URL goes to the file log, once before the request and again
                        // after the response arrives; the response body goes to BleLog alone.
                        FileLogs.out("\r\n-------------------[SEND DATA]----------------------------\r\n", "\r\n"+url);
                        final String responseJson = submitGetData(url, requsetProperties);
                        BleLog.e(TAG,"response json: " +responseJson);
                        FileLogs.out("\r\n-------------------[RESPONSE DATA]----------------------------\r\n", "\r\n"+url);
                        IBean responseBean = JsonSeriaUtil.beanFromJson(responseJson, entry.getValue().getClass());
                        responseBeanMap.put(beanClassName, responseBean);
                        onResultFromWeb.onResult(beanClassName, responseBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseBeanMap.put(beanClassName, null);
                        onResultFromWeb.onResult(beanClassName, null);
                    }
                    if (remaining.decrementAndGet() == 0) {
                        onResultFromWeb.onResult(responseBeanMap);
                    }
                }
            }).start();
        }
    }

    private static void getBeansFromWeb_post(@NonNull Map<String, IBean> map, final String requestParamkey, Map<String, String> requsetProperties, @NonNull OnResultFromWebImpl onResultFromWeb) {
        final Map<String, IBean> responseBeanMap = Collections.synchronizedMap(new HashMap<String, IBean>());
        // Uses the same counting scheme as the GET variants: one thread per entry, and the last to
        // finish reports the map.
        final AtomicInteger remaining = new AtomicInteger(map.size());
        for (final Map.Entry<String, IBean> entry : map.entrySet()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String beanClassName = "";
                    try {
                        beanClassName = entry.getValue().getClass().getSimpleName();
                        BleLog.e(TAG,"request url: " +entry.getKey());
                        FileLogs.out("\r\n-------------------[SEND DATA]----------------------------\r\n", "\r\n"+entry.getKey());
                         /**   src 数据 */
                        String temBodyJson = JsonSeriaUtil.beanToJson(entry.getValue());
                        BleLog.e(TAG,"request json: " +temBodyJson);
                        /** 加密 数据 */
                        if (sSMS) {
                            // Encryption is applied before the JSON is wrapped as a form value, so
                            // the form path URL-encodes the encrypted text.
                            temBodyJson = AESUtil.encrypt(temBodyJson);
                            BleLog.e(TAG,"request json encrypt : " +temBodyJson);
                        }
                        // Logs only the body length to the file, not the body's content.
                        FileLogs.out("\r\n-------------------[SEND DATA]----------------------------\r\n", "\r\n"+entry.getKey()+" body length: "+(temBodyJson == null ? 0 : temBodyJson.length()));
                        String responseJson = null;
                        if ( requestParamkey!=null) {
                            Map<String, String> param = new HashMap<String, String>();
                            param.put(requestParamkey, temBodyJson);
                            responseJson = submitPostData(entry.getKey(),param,null, requsetProperties);
                        }else{
                            // This is the raw-body path, used with the application/json headers
                            // from returnQRCodeFromWeb_Post.
                            responseJson = submitPostData(entry.getKey(),null,temBodyJson, requsetProperties);
                        }
                        FileLogs.out("\r\n-------------------[RESPONSE DATA]----------------------------\r\n", "\r\n"+entry.getKey()+" body length: "+(responseJson == null ? 0 : responseJson.length()));
                        BleLog.e(TAG,"response json: " +responseJson);
                        // A null response from a non-200 status parses to a null bean, which is
                        // stored and reported like a failure, though no exception is raised.
                        IBean responseBean = JsonSeriaUtil.beanFromJson(responseJson, entry.getValue().getClass());
                        responseBeanMap.put(beanClassName, responseBean);
                        onResultFromWeb.onResult(beanClassName, responseBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseBeanMap.put(beanClassName, null);
                        onResultFromWeb.onResult(beanClassName, null);
                    }
                    if (remaining.decrementAndGet() == 0) {
                        onResultFromWeb.onResult(responseBeanMap);
                    }
                }
            }).start();
        }
    }


    /**
     * Same as the one-argument read, but applies every header in requsetProperties instead of a
     * fixed one.
     */
    private static String submitGetData( String urlPath, @NonNull Map<String, String> requsetProperties) throws Exception {
        URL url = new URL(urlPath);
        URLConnection conn = url.openConnection();
        conn.setConnectTimeout(6000);
        for (Map.Entry<String, String> entry : requsetProperties.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }
        InputStream in = conn.getInputStream();
        String line;
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            reader.close();
            in.close();
        }
        return builder.toString();
    }
    /**
     * Has three overloads: per-entry bean, all-entries map, and QR bitmap; which ones fire depends
     * on the method called.
     */
    public interface OnResultFromWeb {
        /**
         * 网络请求完成返回请求结果的实体bean
         *
         * @param className
         * @param bean
         */
        void onResult(String className, IBean bean);

        /**
         * 所有请求执行完成返回所有结果的实体bean
         *
         * @param beanMap
         */
        void onResult(Map<String, IBean> beanMap);

           void onResult(Bitmap bitmap);
    }

    /**
     * 接口回调
     */
    public static class OnResultFromWebImpl implements OnResultFromWeb {
        /**
         * The empty bodies let callers override only the overloads their request fires.
         */
        @Override
        public void onResult(String className, IBean bean) {

        }

        @Override
        public void onResult(Map<String, IBean> beanMap) {
        }
        public void onResult(Bitmap bitmap){}

    }
}
