/*
 * Provides static HTTP helpers over Apache Commons HttpClient for the app's requests. A fresh
 * client is built for each attempt with 30-second timeouts and UTF-8. getCookie and getUserAgent
 * cache their values in static fields, so the first call decides what later requests send.
 * http_get and _post read the full response into memory before returning it. Each tries up to
 * three times, sleeping a second between attempts, then throws AppException. After the last
 * failure, connect and unknown-host errors become netNotConnect and all others netError.
 */
package com.nordaro.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.nordaro.softkeyboard.SoftKeyboardApplication;
import com.nordaro.utils.AppException;
import com.nordaro.utils.AppUtils;
import com.nordaro.utils.StringUtil;
import com.nordaro.utils.URLs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * 当前网络类使用的是apache的封装类HttpClient
 * 封装类型的类POST，GET两种方法
 * 可以以流的方式返回网络的请求
 */
public class NetEngine {

    /**
     * 表示的是url的请求时候用到的字符编码
     * 如果需要改变请求的字符编码的修改此处
     */
    private static final String UTF_8 = "UTF-8";
    /**
     * 表示连接请求时间
     */
    private final static int TIMEOUT_CONNECTION = 30000;
    /**
     * 表示的是Socket读数据超时时间
     */
    private final static int TIMEOUT_SOCKET = 30000;
    /**
     * 表示从新的请求次数
     */
    private final static int RETRY_TIME = 3;
    /**
     * 缓存的cookie
     */
    private static String appCookie;
    /**
     * 缓存的User-Agent
     */
    private static String appUserAgent;

    /**
     * 清除cookie
     */
    public static void cleanCookie() {
        // Sets the cache to "" rather than null. The next getCookie call then reloads it from the
        // stored "cookie" property.
        appCookie = "";
    }

    public static GetMethod getHttpGet(String url, String cookie, String userAgent) {
        GetMethod httpGet = new GetMethod(url);
        // Host is always set from URLs.IP, whatever host the URL names. Cookie and User-Agent may
        // be null, as getNetBitmap passes them.
        httpGet.setRequestHeader("Host", URLs.IP);
        httpGet.setRequestHeader("Connection", "Keep-Alive");
        httpGet.setRequestHeader("Cookie", cookie);
        httpGet.setRequestHeader("User-Agent", userAgent);
        return httpGet;
    }

    public static PostMethod getHttpPost(String url, String cookie, String userAgent) {
        PostMethod httpPost = new PostMethod(url);
        httpPost.setRequestHeader("Host", URLs.IP);
        httpPost.setRequestHeader("Connection", "Keep-Alive");
        httpPost.setRequestHeader("Cookie", cookie);
        httpPost.setRequestHeader("User-Agent", userAgent);
        return httpPost;
    }

    public static String getCookie(SoftKeyboardApplication appContext) {
        // Loads the cookie from the application's properties only while the static cache is null
        // or "". After that, the same value is reused for every request.
        if (appCookie == null || appCookie == "") {
            appCookie = appContext.getProperty("cookie");
        }
        return appCookie;
    }

    /**
     * 获取user代理 主要涉及到的是机器品牌型号和版本等字节信息
     */
    public static String getUserAgent(SoftKeyboardApplication appContext) {
        if (appUserAgent == null || appUserAgent == "") {
            // Built once per process and then cached. For example, version name 1.2, version code
            // 5, Android 9 and model X give the fixed prefix followed by "/1.2_5/Android/9/X".
            StringBuilder ua = new StringBuilder("APPSINO.COM");
            ua.append('/' + AppUtils.getAppUtils(appContext).getPackageInfo().versionName + '_' + AppUtils.getAppUtils(appContext).getPackageInfo().versionCode);//App版本
            ua.append("/Android");//手机系统平台
            ua.append("/" + android.os.Build.VERSION.RELEASE);//手机系统版本
            ua.append("/" + android.os.Build.MODEL); //手机型号
            appUserAgent = ua.toString();
        }
        return appUserAgent;
    }


    /**
     * 创建一个HttpClient连接，同时设置请求的超时时间极其请求的字符编码
     */
    public static HttpClient getHttpClient() {
        // A new client is created for every attempt, so there is no pooling or shared cookie
        // store. Cookies travel only through the header set in getHttpGet and getHttpPost.
        HttpClient httpClient = new HttpClient();
        // 设置 HttpClient 接收 Cookie,用与浏览器一样的策略
        httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
        // 设置 默认的超时重试处理策略
        httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
        // 设置 连接超时时间
        httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT_CONNECTION);
        // 设置 读数据超时时间 
        httpClient.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT_SOCKET);
        // 设置 字符集
        httpClient.getParams().setContentCharset(UTF_8);
        return httpClient;
    }

    /**
     * 下载Bitmap对象
     */
    public static Bitmap getNetBitmap(String url) throws AppException {
        Bitmap bitmap = null;
        // A null or empty URL returns null without any network call.
        if (url == null || url.equals("")) {
            return null;
        }
        int time = 0;
        do {
            GetMethod httpGet = null;
            try {
                HttpClient httpClient = getHttpClient();
                httpGet = getHttpGet(url, null, null);
                int statusCode = httpClient.executeMethod(httpGet);
                if (statusCode == HttpStatus.SC_OK) {
                    InputStream inStream = httpGet.getResponseBodyAsStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(inStream);
                    } catch (OutOfMemoryError e) {
                        System.gc();//释放
                        System.runFinalization();
                        bitmap = null;
                    } finally {
                        inStream.close();
                    }
                    return bitmap;
                } else {
                    // A non-200 status is turned into a network error, like a failed connection.
                    throw AppException.netError(null);
                }
            } catch (Exception e) {
                time++;
                // With RETRY_TIME 3, the first two failures sleep one second each. The third
                // failure rethrows. An interrupt during the sleep is ignored, and the next attempt
                // starts.
                if (time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                } else {
                    if ((e instanceof ConnectException) || (e instanceof UnknownHostException))
                        throw AppException.netNotConnect(e);
                    else
                        throw AppException.netError(e);
                }
            } finally {
                if (httpGet != null) {
                    httpGet.releaseConnection();
                }
            }
        } while (time < RETRY_TIME);
        return bitmap;
    }

    public static String _MakeURL(String p_url, Map<String, Object> params) {
        StringBuilder url = new StringBuilder(p_url);
        if (url.indexOf("?") < 0)
            url.append('?');

        for (String name : params.keySet()) {
            url.append('&');
            url.append(name);
            url.append('=');
            url.append(Uri.encode(String.valueOf(params.get(name))));
        }
        return url.toString().replace("?&", "?");
    }


    /**
     * @param url (must exist)
     * @throws AppException http请求
     */
    public static InputStream http_get(
            SoftKeyboardApplication appContext,
            String url)
            throws AppException {
        // Delegates with isLogin set to true. The flag is not read by the overload below.
        return http_get(appContext, url, true);
    }


    /**
     * @param url (must exist)
     * @throws AppException http请求
     */
    public static InputStream http_get(
            SoftKeyboardApplication appContext,
            String url, Boolean isLogin)
            throws AppException {
        String cookie = getCookie(appContext);
        String userAgent = getUserAgent(appContext);
        int time = 0;
        String result = "";
        GetMethod httpGet = null;
        do {
            try {
                HttpClient httpClient = getHttpClient();
                httpGet = getHttpGet(url, cookie, userAgent);
                int statusCode = httpClient.executeMethod(httpGet);
                if (statusCode != HttpStatus.SC_OK) {
                    throw AppException.netError(null);
                }
                // The whole body is read into a string before the finally block releases the
                // connection. The caller gets a memory-backed stream that stays readable after
                // release.
                result = StringUtil.inputStream2String(httpGet
                        .getResponseBodyAsStream());
                return new ByteArrayInputStream(result.getBytes());
            } catch (Exception e) {
                time++;
                if (time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                } else {
                    if ((e instanceof ConnectException)
                            || (e instanceof UnknownHostException))
                        throw AppException.netNotConnect(e);
                    else {
                        throw AppException.netError(e);
                    }
                }
            } finally {
                if (httpGet != null) {
                    httpGet.releaseConnection();
                }
            }
        } while (time < RETRY_TIME);
        return new ByteArrayInputStream(result.getBytes());
    }

    /**
     * @param url    (must exist)
     * @param params (can be null)
     * @param files  (can be null)
     * @throws AppException http请求
     */
    public static InputStream _post(
            SoftKeyboardApplication appContext,
            String url,
            Map<String, Object> params, Map<String, File> files)
            throws AppException {

        /**
         * cookie
         */
        String cookie = getCookie(appContext);
        String userAgent = getUserAgent(appContext);

        // Both maps may be null, and a null map counts as zero parts. The array is sized exactly,
        // so each key fills one slot.
        int paramsCount = params == null ? 0 : params.size();
        int filesCount = files == null ? 0 : files.size();

        Part[] parts = new Part[paramsCount + filesCount];

        /**
         * 判断是否有输入params，有就作到parts里面
         */
        int partIndex = 0;
        if (params != null) {
            for (String name : params.keySet()) {
                // Each value is sent as a UTF-8 text part built from String.valueOf, so a null
                // value is sent as the text "null".
                parts[partIndex++] = new StringPart(name, String.valueOf(params.get(name)), UTF_8);
            }
        }
        /**
         * 判断是否有输入files，有就作到parts里面
         */
        if (files != null) {
            for (String file : files.keySet()) {
                try {
                    parts[partIndex++] = new CustomFilePart(file, files.get(file));
                } catch (FileNotFoundException e) {
                    // A missing file fails at once as fileNotFound, before any request is
                    // attempted or retried.
                    throw AppException.fileNotFound(e);
                }
            }
        }
        String result = "";
        int time = 0;
        PostMethod httpPost = null;
        do {
            try {
                HttpClient httpClient = getHttpClient();
                httpPost = getHttpPost(url, cookie, userAgent);
                // The parts are built once, outside the loop. Each retry wraps the same parts in a
                // new multipart entity on a new PostMethod.
                MultipartRequestEntity multipartRequestEntity = new MultipartRequestEntity(parts, httpPost.getParams());
                httpPost.setRequestEntity(multipartRequestEntity);
                int statusCode = httpClient.executeMethod(httpPost);
                if (statusCode != HttpStatus.SC_OK) {
                    throw AppException.netError(null);
                }
                result = StringUtil.inputStream2String(httpPost.getResponseBodyAsStream());
                // Fully buffered, like http_get, so releasing the connection in finally does not
                // cut off the returned stream.
                return new ByteArrayInputStream(result.getBytes());
            } catch (Exception e) {
                time++;
                if (time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                } else {
                    if ((e instanceof ConnectException) || (e instanceof UnknownHostException)) {
                        throw AppException.netNotConnect(e);
                    } else {
                        throw AppException.netError(e);
                    }
                }
            } finally {
                if (httpPost != null) {
                    httpPost.releaseConnection();
                }
            }
        } while (time < RETRY_TIME);

        return new ByteArrayInputStream(result.getBytes());
    }

    /**
     * 判断当前网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A network that is only connecting also counts as available, so a true result does not
        // prove a request will succeed.
        return ni != null && ni.isConnectedOrConnecting();
    }


    /**
     * 文件上传FilePart类的扩展类，重写了sendDispositionHeader(OutputStream out)方法，
     * 文件名以utf-8编码写入，避免上传时文件名乱码。
     * 要改变文件名的编码方式，修改其中EncodingUtil.getBytes(filename, "utf-8")的“utf-8”即可
     */
    public static class CustomFilePart extends FilePart {
        //构造器
        public CustomFilePart(String name, File file)
                throws FileNotFoundException {
            super(name, file);
        }

        //写入带有utf-8文件名的头信息；不调用父类方法，因为父类已写入一个ASCII文件名
        @Override
        protected void sendDispositionHeader(OutputStream out) throws IOException {
            // Writes the same form-data name as the parent class, but the file name is encoded as
            // UTF-8 instead of ASCII. A file without a name gets no filename attribute.
            out.write(CONTENT_DISPOSITION_BYTES);
            out.write(QUOTE_BYTES);
            out.write(EncodingUtil.getAsciiBytes(getName()));
            out.write(QUOTE_BYTES);
            String filename = getSource().getFileName();
            if (filename != null) {
                out.write(EncodingUtil.getAsciiBytes("; filename="));
                out.write(QUOTE_BYTES);
                //这个参数是改变编码方式之用的
                out.write(EncodingUtil.getBytes(filename, "utf-8"));
                out.write(QUOTE_BYTES);
            }
        }
    }
}
