/*
 * Sends icon and APK metadata requests as asynchronous OkHttp POSTs and hands each outcome to a
 * DealRequestHandler. enqueue builds the request from an HttpRequestInfo, records the Call in the
 * shared calls list, and picks iconCallback for request type 0 or apkCallback for type 1. Each
 * callback first drops its call from calls, then either parses and applies the response through
 * the listener or reports a failure. cancelAll cancels every call still tracked. All access to
 * calls goes through a lock on the list, because the callbacks run on OkHttp's dispatcher threads.
 */
package app.icon.download;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.serviceicon.entry.ApkResponseData;
import com.evmerel.launcher2.serviceicon.entry.IconResponseData;
import dispatch.ReportParam;
import app.http.OkHttpManager;
import log2.Logger;
import compat.reflection.UserUtils;
import app.stats.HttpRequestInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 进行网络请求
 */
public class NetworkTask {

    private static final String TAG = "Launcher.NetworkTask";

    /**
     * Event id that reportResult sends; failed or unparsable responses of both request types are
     * reported under it.
     */
    private static final String ICON_NETWORK_REQUEST_RESULT = "097|10061";

    /**
     * Calls that have been enqueued and whose callback has not yet removed them; every read and
     * write locks on this list.
     */
    public final List<Call> calls = new ArrayList<>();

    /**
     * Callbacks dereference this without a null check, so it must be set before any response can
     * arrive.
     */
    public DealRequestHandler listener;

    public NetworkTask(DealRequestHandler listener) {
        this.listener = listener;
    }

    /**
     * The first argument 0 passed to handleFailure and reportResult marks the icon request type;
     * apkCallback uses 1.
     */
    public Callback iconCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            synchronized (calls) {
                if (calls != null) {
                    calls.remove(call);
                }
            }
            listener.handleFailure(0, call, e);
            reportResult(0, 0);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                // The call is removed before parsing, so a later cancelAll will not cancel a call
                // that has already completed.
                synchronized (calls) {
                    if (calls != null) {
                        calls.remove(call);
                    }
                }
                IconResponseData responseData = listener.parseIconResponse(response);
                // A null parse result is reported as result 0 and never reaches updateIconData.
                if (responseData == null) {
                    Logger.d(TAG, "icon onResponse responseData is null ");
                    reportResult(0, 0);
                    return;
                }
                listener.updateIconData(responseData);
            } catch (Exception e) {
                reportResult(0, 0);
                Logger.e(TAG, "handle icon onResponse error  = ", e);
            }
        }
    };

    /**
     * Follows the same flow as iconCallback, but with request type 1 and the APK parse and update
     * methods.
     */
    public Callback apkCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            synchronized (calls) {
                if (calls != null) {
                    calls.remove(call);
                }
            }
            listener.handleFailure(1, call, e);
            reportResult(1, 0);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                synchronized (calls) {
                    if (calls != null) {
                        calls.remove(call);
                    }
                }
                ApkResponseData responseData = listener.parseApkResponse(response);
                if (responseData == null) {
                    Logger.d(TAG, "apk onResponse responseData is null ");
                    reportResult(1, 0);
                    return;
                }
                listener.updateApkData(responseData);
            } catch (Exception e) {
                reportResult(1, 0);
                Logger.e(TAG, "handle apk onResponse error  = ", e);
            }
        }
    };

    /**
     * Sends one event tagged with the request type, the result and the current user id. Every call
     * in this class passes 0 as the result.
     */
    public static void reportResult(int requestType, int result) {
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent(ICON_NETWORK_REQUEST_RESULT, ReportParam.of("resource_id", requestType), ReportParam.of("result", result), ReportParam.of("userid_id", UserUtils.getUserId()));
    }

    /**
     * OkHttp reports a cancelled enqueued call through onFailure, so handleFailure and
     * reportResult still run for it. Its remove is then a no-op on the cleared list.
     */
    public void cancelAll() {
        synchronized (calls) {
            for (Call call : calls) {
                call.cancel();
            }
            calls.clear();
        }
    }

    /**
     * A null request is ignored. Otherwise the body is always sent as a POST on the shared client
     * returned by OkHttpManager.
     */
    public void enqueue(HttpRequestInfo httpRequestInfo) {
        if (httpRequestInfo == null) {
            return;
        }
        final Request.Builder builder = new Request.Builder()
                .url(httpRequestInfo.getUrl())
                .headers(httpRequestInfo.getHeaders())
                .post(httpRequestInfo.getRequestBody());
        Call call = OkHttpManager.getInstance().getClient().newCall(builder.build());
        // The call is added before it is enqueued; otherwise a callback on another thread could
        // run its remove first and leave a stale entry.
        synchronized (calls) {
            calls.add(call);
        }
        if (httpRequestInfo.getRequestType() == 0) {
            call.enqueue(iconCallback);
        } else if (httpRequestInfo.getRequestType() == 1) {
            call.enqueue(apkCallback);
        }
    }
}
