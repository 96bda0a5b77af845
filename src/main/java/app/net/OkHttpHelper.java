/*
 * Wraps one OkHttp client, set up with fixed timeouts and a custom DNS resolver, and uses it to
 * run asynchronous GET and POST requests and file downloads, each first gated by an
 * internet-permission check. The request methods turn a string map into a URL-encoded query or
 * body and enqueue the call. When the call completes, they read a JSON "retcode" and hand the raw
 * body to ResultCallback.onSuccess when it is 0, or a short failure string otherwise. Downloads
 * stream the body to disk and report percentage progress through LoadCallback; the resumable
 * variant asks for a byte range and writes from the resume offset. Failures raised inside the
 * background callbacks pass through static notify* forwarders into deliver* methods, which choose
 * onMessage, onRetry or onError based on cancellation and network state.
 */
package app.net;

import android.text.TextUtils;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import app.callback.LoadCallback;
import app.callback.ResultCallback;
import net.zalrorix.HttpDnsLookup;
import log2.Logger;
import app.util2.FileUtil2;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：请求操作帮助类
 *
 */
public class OkHttpHelper {
    private static final String TAG = "OkHttpHelper";
    /**
     * Built once per instance in the constructor. Its dispatcher holds every call this instance
     * enqueues, which is what lets cancelAll2 and cancelWidgetDownload reach both queued and
     * running calls.
     */
    public OkHttpClient client;
    /**
     * Body type for sendPostJson, which sends URL-encoded "key=value&..." text rather than a JSON
     * document.
     */
    public final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");
    /**
     * Body type for sendPostBody, whose body string is sent exactly as the caller passes it.
     */
    public final MediaType jsonMediaType = MediaType.parse("application/json; charset=UTF-8");
    /**
     * Volatile so that the double-checked locking in getInstance cannot publish a partly
     * constructed helper to another thread.
     */
    public static volatile OkHttpHelper instance = null;
    /**
     * Field initialisers run before the constructor body, so the client is built with 10000 ms for
     * each timeout; changing this field afterwards has no effect on the existing client.
     */
    public int timeoutMillis = 10000;

    /**
     * Request type codes for sendRequest; any other value makes sendRequest return null without
     * sending anything.
     */
    private static final int GET = 0;
    private static final int POST_JSON = 1;
    private static final int POST_FORM = 2;


    /**
     * Connect, write and read timeouts are each 10000 ms. Because the constructor is public, a
     * separately constructed helper gets its own client and dispatcher, so its calls are not
     * cancelled through the singleton.
     */
    public OkHttpHelper() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        builder.writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        builder.readTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        builder.dns(HttpDnsLookup.getInstance());
        client = builder.build();
    }

    /**
     * Static forwarders like this one let the anonymous Callback classes below reach instance
     * methods by passing OkHttpHelper.this explicitly; this one reports a failure string to a
     * ResultCallback.
     */
    public static void notifyMessageFailure(OkHttpHelper helper, String str, ResultCallback resultCallback) {
        helper.deliverMessage(str, resultCallback);
    }

    /**
     * Ends a plain download with onMessage(null); the progress argument is passed on but not used
     * by deliverDownloadFailed.
     */
    public static void notifyDownloadError(OkHttpHelper helper, Call call, LoadCallback loadCallback, int i) {
        helper.deliverDownloadFailed(call, loadCallback, i);
    }

    /**
     * Routes a resumable-download exception through handleDownloadFailure, which may sleep and
     * compare network states before choosing a callback.
     */
    public static void notifyDownloadRetry(OkHttpHelper helper, Call call, LoadCallback loadCallback, int i,
            boolean z) {
        helper.handleDownloadFailure(call, loadCallback, i, z);
    }

    public static void notifyCallSuccess(OkHttpHelper helper, Object obj, ResultCallback resultCallback) {
        helper.deliverSuccess(obj, resultCallback);
    }

    public static void notifyCallFailure(OkHttpHelper helper, Call call, ResultCallback resultCallback) {
        helper.deliverRequestFailure(call, resultCallback);
    }

    /**
     * Goes straight to onRetry without checking cancellation or network state; the caller has
     * already chosen the flag.
     */
    public static void notifyDownloadException(OkHttpHelper helper, Call call, LoadCallback loadCallback, int i,
            boolean z) {
        helper.deliverDownloadError(call, loadCallback, i, z);
    }

    /**
     * Lazily creates the shared helper. The second null check inside the lock stops two threads
     * that both saw null from creating two clients.
     */
    public static OkHttpHelper getInstance() {
        if (instance == null) {
            synchronized (OkHttpHelper.class) {
                if (instance == null) {
                    instance = new OkHttpHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Every request built here carries a Content-Type header of "application/json", whatever body
     * is attached later.
     */
    public final Request.Builder newJsonRequestBuilder() {
        return new Request.Builder()
                .addHeader("Content-Type", "application/json");
    }

    /**
     * Cancels every queued and running call on this client's dispatcher, tagged or not.
     */
    public void cancelAll2() {
        Logger.debug(TAG, "cancelAllWidgetDownload");
        this.client.dispatcher().cancelAll();
    }

    /**
     * Only calls whose request tag equals widgetPackageName match. Of the methods here,
     * downloadFile, downloadFileResume and sendPostBody set a tag; the other senders do not. An
     * empty or null name returns before any call is touched.
     */
    public void cancelWidgetDownload(String widgetPackageName) {
        if (TextUtils.isEmpty(widgetPackageName)) {
            Logger.error(TAG, "widget package name is null !");
            return;
        }
        Logger.debug(TAG, "cancelWidgetDownload:" + widgetPackageName);

        // Queued calls are scanned as well as running ones, because a call waiting for a
        // dispatcher slot is not yet in the running list.
        Iterator<Call> queuedCallsIterator = this.client.dispatcher().queuedCalls().iterator();
        while (queuedCallsIterator.hasNext()) {
            Call call = queuedCallsIterator.next();
            if (widgetPackageName.equals(call.request().tag())) {
                Logger.debug(TAG, "queuedCalls cancel !");
                call.cancel();
            }
        }

        Iterator<Call> runningCallsIterator = this.client.dispatcher().runningCalls().iterator();
        while (runningCallsIterator.hasNext()) {
            Call runningCall = runningCallsIterator.next();
            if (widgetPackageName.equals(runningCall.request().tag())) {
                Logger.debug(TAG, "runningCalls cancel !");
                runningCall.cancel();
            }
        }
    }

    /**
     * The downloaded file is saved under the directory fileSaveUrl, using newFileName or, when
     * that is null or empty, the last path segment of the request URL. isAllowRestricted true
     * skips the appStatus header check.
     */
    public void downloadFile(String url, final String fileSaveUrl, final String newFileName,
            HashMap<String, String> map, String tag,
            LoadCallback<String> callback, boolean isAllowRestricted) {
        // With internet not allowed, the method returns silently, and callback is never invoked.
        if (!LauncherEnvironmentManager.getInstance().isInternetAllowed()) {
            Logger.debug(TAG, "user do not allow launcher internet");
            return;
        }
        try {
            // Each pair is encoded as key=URLEncoder.encode(value, "utf-8") and joined with '&',
            // then appended directly to url with no separator added in front. For example, {q: "a
            // b"} appended to "...?" gives "...?q=a+b". Keys are not encoded, the order follows
            // HashMap iteration, and a null map or null value throws.
            StringBuilder sb = new StringBuilder();
            int index = 0;
            for (String key : map.keySet()) {
                if (index > 0){
                    sb.append("&");
                }

                index++;
                sb.append(String.format("%s=%s", key, URLEncoder.encode(map.get(key), "utf-8")));
            }
            url += sb.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .tag(tag)
                    .get()
                    .build();
            // OkHttp runs onFailure and onResponse on its own background threads, so every
            // LoadCallback method here is called off the caller's thread.
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport failure, cancellation included, is reported as onMessage(null)
                    // through deliverDownloadFailed.
                    notifyDownloadError(OkHttpHelper.this, call, callback, 0);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Logger.error(TAG, "response code:" + response.code());
                    // Only a 200 answer is checked. When its "appStatus" header equals "10416",
                    // the callback gets onMessage("failed status 10416") and nothing is written.
                    if (!isAllowRestricted && (response.code() == 200)) {
                        String localResponseAppStatus = response.header("appStatus");
                        if (TextUtils.equals(localResponseAppStatus, "10416")) {
                            callback.onMessage("failed status 10416");
                            Logger.warn(TAG, "restricted status 10416,return");
                            return;
                        }
                    }

                    // Any code outside 200-299 ends with onMessage(null), and the response is
                    // closed here.
                    if (!response.isSuccessful()) {
                        callback.onMessage(null);
                        Logger.error(TAG, "response not successful");
                        response.close();
                        return;
                    }

                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len;
                    FileOutputStream fos = null;
                    int progress = 0;
                    try {
                        if (response.body() == null) {
                            callback.onMessage(null);
                            Logger.error(TAG, "response body is null");
                            return;
                        }

                        is = response.body().byteStream();

                        // A length of 0 is rejected before any file is created. contentLength is
                        // also the divisor for progress below.
                        long total = response.body().contentLength();
                        if (total == 0) {
                            callback.onMessage(null);
                            Logger.error(TAG, "content length is null");
                            return;
                        }

                        // mkdirs failure is only logged. The following FileOutputStream then fails
                        // and lands in the catch block.
                        File file = new File(fileSaveUrl);
                        if (!file.exists()) {
                            boolean bool = file.mkdirs();
                            if (!bool) {
                                Logger.debug(TAG, "was not successful.");
                            }
                        }
                        File file1;
                        // Example: with newFileName null and a URL ending in "files/app.apk", the
                        // saved name is "app.apk".
                        if ((newFileName != null && !newFileName.isEmpty())) {
                            file1 = new File(file, newFileName);
                        } else {
                            String fileName = getFileName(String.valueOf(response.request().url()));
                            file1 = new File(file, fileName);
                        }
                        // FileOutputStream truncates any existing file of the same name, so each
                        // download starts from an empty file.
                        fos = new FileOutputStream(file1);
                        FileUtil2.grantFullAccess(file1);
                        long sum = 0;
                        int temp = -1;
                        while ((len = is.read(buf)) != -1) {
                            sum += len;
                            fos.write(buf, 0, len);
                            // Progress is a whole percentage of total. With total 4096 and 1024
                            // bytes read, (1024/4096)*100 gives 25. onProgress fires only when
                            // that integer changes, not on every 2048-byte chunk.
                            progress = (int) ((sum * 1.0f / total) * 100);

                            if (temp != progress) {
                                callback.onProgress(progress);
                                temp = progress;
                            }
                        }
                        fos.flush();
                        // Success passes the content length as a string, and onStart is called
                        // after onSuccess.
                        callback.onSuccess(String.valueOf(total));
                        callback.onStart();
                    } catch (Exception e) {
                        // An exception while writing reports onMessage(null) through
                        // deliverDownloadFailed; the partly written file is left on disk.
                        notifyDownloadError(OkHttpHelper.this, call, callback, progress);
                        Logger.errorWithThrowable(TAG, "error", e);
                    } finally {
                        // Both streams are closed on every exit path, including the early returns
                        // inside the try block.
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            Logger.errorWithThrowable(TAG, "error", e);
                        }
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            Logger.errorWithThrowable(TAG, "error", e);
        }
    }

    /**
     * Resumes a download into file from byte startsPoint. downloadByStartsPoint is passed to
     * handleDownloadFailure when writing fails, where it controls the network-switch check.
     */
    public void downloadFileResume(String url, final File file, final long startsPoint, final HashMap<String, String> map,
            String tag, final LoadCallback<String> callback, boolean isAllowRestricted, final boolean downloadByStartsPoint) {
        if (!LauncherEnvironmentManager.getInstance().isInternetAllowed()) {
            Logger.debug(TAG, "user do not allow launcher internet");
            return;
        }
        try {
            StringBuilder sb = new StringBuilder();
            int index = 0;
            for (String key : map.keySet()) {
                if (index > 0){
                    sb.append("&");
                }

                index++;
                sb.append(String.format("%s=%s", key, URLEncoder.encode(map.get(key), "utf-8")));
            }
            url += sb.toString();

            // The Range header "bytes=N-" asks for everything from byte N to the end. A server
            // that honours it answers 206 with only the remainder; one that ignores it answers 200
            // with the whole file.
            Request request = new Request.Builder()
                    .url(url)
                    .header("RANGE", "bytes=" + startsPoint + "-")
                    .tag(tag)
                    .get()
                    .build();
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // A cancelled call gets onRetry(-1, false). No network at all gets onRetry(-1,
                    // true). Any other transport error ends with onMessage(null).
                    if (call.isCanceled()) {
                        notifyDownloadException(OkHttpHelper.this, call, callback, -1, false);
                    } else {
                        if (NetworkStateListener.getInstance().getCurrentNetworkType() == NetworkStateListener.NetworkType.NETWORK_NONE) {
                            notifyDownloadException(OkHttpHelper.this, call, callback, -1, true);
                        } else {
                            notifyDownloadError(OkHttpHelper.this, call, callback, 0);
                        }
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len;
                    int progress = 0;
                    BufferedInputStream bufferedIs = null;
                    RandomAccessFile randomAccessFile = null;
                    Logger.error(TAG, "response code:" + response.code());

                    // As in downloadFile, the appStatus check applies only to a 200 answer, so a
                    // 206 partial answer is never checked.
                    if (!isAllowRestricted && (response.code() == 200)) {
                        String localResponseAppStatus = response.header("appStatus");
                        if (TextUtils.equals(localResponseAppStatus, "10416")) {
                            callback.onMessage("failed status 10416");
                            Logger.warn(TAG, "restricted status 10416,return");
                            return;
                        }
                    }

                    try {
                        if (response.body() == null) {
                            callback.onMessage(null);
                            Logger.error(TAG, "response body is null");
                            return;
                        }

                        is = response.body().byteStream();
                        bufferedIs = new BufferedInputStream(is);

                        long total = response.body().contentLength();
                        // Zero length is rejected only when starting from the beginning; with a
                        // positive startsPoint an empty body still goes on to the write loop.
                        if (total == 0 && startsPoint <= 0) {
                            callback.onMessage(null);
                            Logger.error(TAG, "content length is null");
                            return;
                        }

                        // A 200 answer carries the whole file, so writing then starts at zero.
                        long offset = (response.code() == 200) ? 0 : startsPoint;
                        // sum starts at the bytes already on disk, so progress counts them as
                        // done.
                        long sum = offset;

                        // Mode "rwd" creates the file if it is absent and writes each content
                        // update to storage synchronously.
                        randomAccessFile = new RandomAccessFile(file, "rwd");
                        // Seeking to offset overwrites from the resume offset and leaves the
                        // bytes before it untouched.
                        randomAccessFile.seek(offset);

                        int length;
                        int temp = -1;

                        while ((length = bufferedIs.read(buf)) != -1) {
                            sum += length;
                            randomAccessFile.write(buf, 0, length);
                            // Example: a 206 answer with startsPoint 1000 and 3000 remaining bytes
                            // gives a denominator of 4000. After 1000 new bytes, sum is 2000 and
                            // progress is 50.
                            progress = (int) ((sum * 1.0f / (offset + total)) * 100);

                            if (temp != progress) {
                                callback.onProgress(progress);
                                temp = progress;
                            }
                        }
                        // Unlike downloadFile, there is no onSuccess call. Completion is signalled
                        // only by onStart after the last chunk.
                        callback.onStart();

                    } catch (Exception e) {
                        Logger.errorWithThrowable(TAG, "error", e);
                        // Any exception, including a network drop in the middle of the body, goes
                        // to handleDownloadFailure with the last reported percentage.
                        notifyDownloadRetry(OkHttpHelper.this, call, callback, progress, downloadByStartsPoint);
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }

                            if (bufferedIs != null) {
                                bufferedIs.close();
                            }

                            if (randomAccessFile != null) {
                                randomAccessFile.close();
                            }

                        } catch (IOException e) {
                            Logger.errorWithThrowable(TAG, "error", e);
                        }
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            Logger.errorWithThrowable(TAG, "error", e);
        }
    }

    /**
     * A null callback is ignored, so senders can pass null when they do not need a result.
     */
    public final <T> void deliverMessage(String string, ResultCallback<T> cb) {
        if (cb != null) {
            cb.onFailure(string);
        }
    }

    /**
     * Returns without a call when either call or callback is null, as every deliver method that
     * takes a Call does. The flag is passed to onRetry unchanged.
     */
    public final <T> void deliverDownloadError(final Call call, final LoadCallback<T> callback, final int progress, final boolean downloadByStartsPoint) {
        if (call == null || callback == null) {
            return;
        }
        callback.onRetry(progress, downloadByStartsPoint);
    }

    /**
     * Runs on OkHttp's callback thread, so the sleep below blocks that thread for 500 ms. A
     * cancelled call retries with false. Otherwise the flag true always leads to onRetry(progress,
     * true), unless the resume check sees a mobile-to-Wi-Fi switch.
     */
    public final <T> void handleDownloadFailure(final Call call, final LoadCallback<T> callback, final int progress, final boolean downloadByStartsPoint) {
        if (call == null || callback == null) {
            return;
        }
        if (call.isCanceled()) {
            deliverDownloadError(call, callback, progress, false);
        } else if (downloadByStartsPoint) {
            NetworkStateListener.NetworkType oldNetWorkState = NetworkStateListener.getInstance().getCurrentNetworkType();
            // wait briefly so that a switch from mobile data to Wi-Fi can be detected
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
                Logger.warn(TAG, "downloadByStartsPoint : exception = " + e);
            }
            // The state is read again after the pause and compared with the one taken before it.
            NetworkStateListener.NetworkType netWorkState = NetworkStateListener.getInstance().getCurrentNetworkType();
            Logger.debug(TAG, "onDownloadException: oldNetWorkState = " + oldNetWorkState + ", netWorkState = " + netWorkState);
            // Only the exact change from mobile to Wi-Fi gives onError(null). Any other pair,
            // including no change, falls back to onRetry(progress, true).
            if (oldNetWorkState == NetworkStateListener.NetworkType.NETWORK_MOBILE
                    && netWorkState == NetworkStateListener.NetworkType.NETWORK_WIFI) {
                deliverNetworkSwitch(call, callback);
            } else {
                deliverDownloadError(call, callback, progress, true);
            }
        } else {
            deliverDownloadError(call, callback, progress, true);
        }
    }

    /**
     * Reports a download failure with a null message; progress is ignored.
     */
    public final <T> void deliverDownloadFailed(final Call call, final LoadCallback<T> callback, final int progress) {
        if (call == null || callback == null) {
            return;
        }
        callback.onMessage(null);
    }

    /**
     * Signals the network switch with onError(null).
     */
    public final <T> void deliverNetworkSwitch(final Call call, final LoadCallback<T> callback) {
        if (call == null || callback == null) {
            return;
        }
        callback.onError(null);
    }

    /**
     * Returns the text after the last '/'. With no '/', lastIndexOf gives -1 and the whole string
     * is returned. A query string stays attached: "a/b.apk?x=1" gives "b.apk?x=1".
     */
    public static String getFileName(String s) {
        return s.substring(s.lastIndexOf("/") + 1);
    }

    /**
     * The callback sees the string "Cancel request" for a cancelled call and "Access failed" for
     * any other transport error.
     */
    public final <T> void deliverRequestFailure(Call call, final ResultCallback<T> cb) {
        if (call == null || cb == null) {
            return;
        }
        if (call.isCanceled()) {
            deliverMessage("Cancel request", cb);
        } else {
            deliverMessage("Access failed", cb);
        }
    }

    /**
     * Dispatches by requestType. Each sender repeats the internet check, and a null return means
     * either internet is not allowed, the type is unknown, or building the request failed.
     */
    public <T> Call sendRequest(String url, int requestType, HashMap<String, String> map,
            final boolean isAllowRestricted, ResultCallback<T> resultCallback) {
        if (!LauncherEnvironmentManager.getInstance().isInternetAllowed()){
            Logger.debug(TAG, "user do not allow launcher internet");
            return null;
        }
        Call call = null;
        switch (requestType) {
            case GET:
                call = sendGet(url, map, isAllowRestricted, resultCallback);
                break;
            case POST_JSON:
                call = sendPostJson(url, map, resultCallback);
                break;
            case POST_FORM:
                call = sendPostForm(url, map, resultCallback);
                break;
            default:
                break;
        }
        return call;
    }

    /**
     * Returns the enqueued Call, so the caller can cancel it, or null on failure.
     */
    public final <T> Call sendGet(final String url, final HashMap<String, String> map,
            final boolean isAllowRestricted, final ResultCallback<T> callback) {
        if (!LauncherEnvironmentManager.getInstance().isInternetAllowed()){
            Logger.debug(TAG, "user do not allow launcher internet");
            return null;
        }
        Call call = null;
        // The query is built as in downloadFile. Here a null map or null value is caught by the
        // outer catch and gives null instead of throwing.
        StringBuilder sb = new StringBuilder();
        try {
            int index = 0;
            for (String key : map.keySet()) {
                if (index > 0){
                    sb.append("&");
                }

                index++;
                sb.append(String.format("%s=%s", key, URLEncoder.encode(map.get(key), "utf-8")));
            }
            String query = sb.toString();
            String finalUrl = url + query;
            Request request = new Request.Builder()
                    .url(finalUrl)
                    .get()
                    .build();
            call = this.client.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    OkHttpHelper.notifyCallFailure(OkHttpHelper.this, call, callback);
                    Logger.error(TAG, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A successful HTTP status still goes through the retcode check; any non-2xx
                    // code gives "Server error".
                    if (response.isSuccessful()) {
                        Logger.debug(TAG, "onResponse isSuccessful");
                        // When isAllowRestricted is true, a successful response is only logged,
                        // and neither success nor failure reaches callback.
                        if (!isAllowRestricted) {
                            String res = response.body().string();
                            // -1 stays in place when the body is not JSON or has no integer
                            // "retcode". Example: a body of "{}" leaves -1, which reports "Server
                            // error".
                            int resCode = -1;

                            try {
                                JSONObject obj = new JSONObject(res);
                                resCode = obj.getInt("retcode");
                                Logger.debug(TAG, "ResponseCode -----> " + resCode);
                            } catch (JSONException e) {
                                Logger.errorWithThrowable(TAG, "JSONException error : ", e);
                            }

                            if (resCode == 0) {
                                // The raw body string, not the parsed object, is passed to
                                // onSuccess.
                                OkHttpHelper.notifyCallSuccess(OkHttpHelper.this, res, callback);
                                Logger.debug(TAG, "response -----> " + res);
                            } else {
                                OkHttpHelper.notifyMessageFailure(OkHttpHelper.this, "Server error", callback);
                            }
                        }
                    } else {
                        Logger.error(TAG, "onResponse failed: " + response.code());
                        OkHttpHelper.notifyMessageFailure(OkHttpHelper.this, "Server error", callback);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
            return null;
        }
        return call;
    }

    /**
     * The map is URL-encoded into "k=v&k2=v2" text and sent as the POST body with the form media
     * type, on a builder that also sets a JSON Content-Type header.
     */
    public final <T> Call sendPostJson(String url, HashMap<String, String> map, ResultCallback<T> resultCallback) {
        Call call = null;
        if (!LauncherEnvironmentManager.getInstance().isInternetAllowed()) {
            Logger.debug(TAG, "user do not allow launcher internet");
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            int index = 0;
            for (String key : map.keySet()) {
                if (index > 0) {
                    sb.append("&");
                }
                index++;

                sb.append(String.format("%s=%s", key, URLEncoder.encode(map.get(key), "utf-8")));
            }

            String jsonData = sb.toString();
            // The body is sent as it stands, so the same encoding rules as the GET query apply to
            // keys and values.
            RequestBody body = RequestBody.create(formMediaType, jsonData);
            Request request = newJsonRequestBuilder()
                    .url(url)
                    .post(body)
                    .build();

            call = client.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    notifyCallFailure(OkHttpHelper.this, call, resultCallback);
                    Logger.error(TAG, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The success path matches sendGet with isAllowRestricted false: retcode 0
                    // gives onSuccess with the raw body, and anything else gives "Server error".
                    if (response.isSuccessful()) {
                        String res = response.body().string();
                        int resCode = -1;
                        try {
                            JSONObject object = new JSONObject(res);
                            resCode = object.getInt("retcode");
                            Logger.debug(TAG, "ResponseCode -----> " + resCode);
                        } catch (JSONException e) {
                            Logger.errorWithThrowable(TAG, "JSONException error : ", e);
                        }
                        if (resCode == 0) {
                            notifyCallSuccess(OkHttpHelper.this, res, resultCallback);
                            Logger.debug(TAG, "response -----> " + res);
                        } else {
                            notifyMessageFailure(OkHttpHelper.this, "Server error", resultCallback);
                        }
                    } else {
                        notifyMessageFailure(OkHttpHelper.this, "Server error", resultCallback);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
            return null;
        }
        return call;
    }

    /**
     * jsonData is sent unchanged with the JSON media type. The tag lets cancelWidgetDownload
     * cancel this call by the same string.
     */
    public <T> Call sendPostBody(String url, String jsonData, String tag, ResultCallback<T> resultCallback) {
        Call call = null;
        if (!LauncherEnvironmentManager.getInstance().isInternetAllowed()) {
            Logger.debug(TAG, "user do not allow launcher internet");
            return null;
        }

        try {
            RequestBody body = RequestBody.create(jsonMediaType, jsonData);
            Request request = newJsonRequestBuilder()
                    .url(url)
                    .post(body)
                    .tag(tag)
                    .build();

            call = client.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    notifyCallFailure(OkHttpHelper.this, call, resultCallback);
                    Logger.error(TAG, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // string() reads the whole body into memory and closes it.
                        String res = response.body().string();
                        int resCode = -1;
                        try {
                            JSONObject object = new JSONObject(res);
                            resCode = object.getInt("retcode");
                            Logger.debug(TAG, "ResponseCode -----> " + resCode);
                        } catch (JSONException e) {
                            Logger.errorWithThrowable(TAG, "JSONException error : ", e);
                        }
                        if (resCode == 0) {
                            notifyCallSuccess(OkHttpHelper.this, res, resultCallback);
                            Logger.debug(TAG, "response -----> " + res);
                        } else {
                            notifyMessageFailure(OkHttpHelper.this, "Server error", resultCallback);
                        }
                    } else {
                        notifyMessageFailure(OkHttpHelper.this, "Server error", resultCallback);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
            return null;
        }
        return call;
    }

    /**
     * FormBody encodes each key and value itself, so unlike the other senders no URLEncoder step
     * is needed. A null value fails in add and returns null through the catch.
     */
    public final <T> Call sendPostForm(String url, HashMap<String, String> map, ResultCallback<T> resultCallback) {
        Call call = null;
        if (!LauncherEnvironmentManager.getInstance().isInternetAllowed()) {
            Logger.debug(TAG, "user do not allow launcher internet");
            return null;
        }
        try {
            FormBody.Builder builder = new FormBody.Builder();
            for (String key: map.keySet()) {
                builder.add(key, map.get(key));
            }
            FormBody formBody = builder.build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            call = client.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    notifyCallFailure(OkHttpHelper.this, call, resultCallback);
                    Logger.error(TAG, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String res = response.body().string();
                        int resCode = -1;

                        try {
                            JSONObject object = new JSONObject(res);
                            resCode = object.getInt("retcode");
                            Logger.debug(TAG, "ResponseCode -----> " + resCode);
                        } catch (JSONException e) {
                            Logger.errorWithThrowable(TAG, "JSONException error : ", e);
                        }

                        if (resCode == 0) {
                            notifyCallSuccess(OkHttpHelper.this, res, resultCallback);
                            Logger.debug(TAG, "response -----> " + res);
                        } else if (20011 == resCode) {
                            notifyMessageFailure(OkHttpHelper.this, "Exceeding batch limit", resultCallback);
                        }else {
                            notifyMessageFailure(OkHttpHelper.this, "Server error", resultCallback);
                        }
                    } else {
                        notifyMessageFailure(OkHttpHelper.this, "Server error", resultCallback);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
            return null;
        }
        return call;
    }

    /**
     * Passes the result to onSuccess when a callback is present; a null callback is ignored.
     */
    public final <T> void deliverSuccess(T res, ResultCallback<T> cb) {
        if (cb != null) {
            cb.onSuccess(res);
        }
    }
}
