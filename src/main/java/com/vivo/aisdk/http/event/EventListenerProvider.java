/*
 * Times each phase of an OkHttp call and writes the durations into a CloudApiStat attached to the
 * request's ApiStat tag. The factory builds one listener per call, so the start-time fields belong
 * to that call alone; each Start callback stores the wall-clock millis and the matching End
 * callback stores the elapsed time, cast to int. When the request tag is not an ApiStat, cloudStat
 * stays null and the listener only logs. The constructor also fills the stat's api name from the
 * request URL, with query, scheme and host removed.
 */
package com.vivo.aisdk.http.event;

import com.vivo.aisdk.model.ApiStat;
import com.vivo.aisdk.model.CloudApiStat;
import com.vivo.aisdk.support.LogUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class EventListenerProvider extends EventListener {

    private static final String TAG = "NetworkEventListener";
    /**
     * Null unless the request tag was an ApiStat; every setter call below is guarded on it.
     */
    private CloudApiStat cloudStat;
    private long callStartTime;
    private long dnsStartTime;
    private long connectStartTime;
    private long secureConnectStartTime;
    private long responseHeadersStartTime;
    private long requestHeadersStartTime;
    private long requestBodyStartTime;
    private long responseBodyStartTime;

    /**
     * Replaces any CloudApiStat already on the ApiStat with a fresh one, then keeps the reference
     * read back through getCloudStat.
     */
    public EventListenerProvider(Object tag,HttpUrl httpUrl) {
        if (tag instanceof ApiStat) {
            ApiStat apiStat = (ApiStat) tag;
            if (null != apiStat) {
                apiStat.setCloudStat(new CloudApiStat());
                cloudStat = apiStat.getCloudStat();
            }
        }
        if(null != httpUrl){
            String[] urls = httpUrl.toString().split("\\?");
            if(null != cloudStat) {
                // Splitting on ? drops the query, and the regex removes the scheme and every
                // character up to the first slash, host and any port included; for an https URL
                // with path /v1/nlu and query a=1 the api name is /v1/nlu.
                cloudStat.setApiName(null == urls ? "unknown" : urls[0].replaceFirst("(http|https)://([^/])*", ""));
            }
        }
    }

    /**
     * Meant for OkHttpClient.Builder.eventListenerFactory; reading tag and url from each call's
     * request gives every call its own listener and stat.
     */
    public static Factory createFactory() {
        return new Factory() {
            @Override
            public EventListener create(Call call) {
                return new EventListenerProvider(call.request().tag(),call.request().url());
            }
        };
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        if (null != cloudStat) {
            // Total runs from callStart; callFailed writes the same field, so the stat holds the
            // duration whichever way the call ends.
            cloudStat.setTotal((int) (System.currentTimeMillis() - callStartTime));
        }

        // With no stat the raw elapsed millis are logged; otherwise the stat's toString, which by
        // now includes the total.
        LogUtils.d(TAG, "callEnd" + ",cost = " + (null == cloudStat ? (System.currentTimeMillis() - callStartTime) : cloudStat.toString()));
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        if (null != cloudStat) {
            cloudStat.setTotal((int) (System.currentTimeMillis() - callStartTime));
        }
        LogUtils.w(TAG, "callFailed" + ",cost = " + (null == cloudStat ? (System.currentTimeMillis() - callStartTime) : cloudStat.toString()));
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);

        LogUtils.d(TAG, "callStart");
        // Stored in the stat as an absolute timestamp, unlike the other fields, which hold
        // durations.
        callStartTime = System.currentTimeMillis();

        if (null != cloudStat) {
            cloudStat.setCallStart(callStartTime);
        }
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        LogUtils.d(TAG, "connectEnd");
        if (null != cloudStat) {
            cloudStat.setConnect((int) (System.currentTimeMillis() - connectStartTime));
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioException) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioException);
        LogUtils.d(TAG, "connectFailed");
        if (null != cloudStat) {
            // A failed attempt still records time spent connecting; if OkHttp tries another route,
            // the next connectStart resets the start and a later connectEnd or connectFailed
            // overwrites this value.
            cloudStat.setConnect((int) (System.currentTimeMillis() - connectStartTime));
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        LogUtils.d(TAG, "connectStart");
        this.connectStartTime = System.currentTimeMillis();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        LogUtils.d(TAG, "dnsEnd");
        if (null != cloudStat) {
            // Elapsed DNS time for this call; a start at 1000 ms and an end at 1045 ms gives 45.
            cloudStat.setDns((int) (System.currentTimeMillis() - dnsStartTime));
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        LogUtils.d(TAG, "dnsStart");
        dnsStartTime = System.currentTimeMillis();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        LogUtils.d(TAG, "requestBodyEnd");
        if (null != cloudStat) {
            // Measured from requestBodyStart, so only the time spent writing the body counts, not
            // the headers before it.
            cloudStat.setRequestBody((int) (System.currentTimeMillis() - requestBodyStartTime));
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        LogUtils.d(TAG, "requestBodyStart");
        this.requestBodyStartTime = System.currentTimeMillis();
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        LogUtils.d(TAG, "requestHeadersEnd");
        if (null != cloudStat) {
            cloudStat.setRequestHeaders((int) (System.currentTimeMillis() - requestHeadersStartTime));
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        LogUtils.d(TAG, "requestHeadersStart");
        this.requestHeadersStartTime = System.currentTimeMillis();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        LogUtils.d(TAG, "responseBodyEnd");
        if (null != cloudStat) {
            // Measured from responseBodyStart, so this covers reading the body only, separate from
            // the header time above.
            cloudStat.setResponseBody((int) (System.currentTimeMillis() - responseBodyStartTime));
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        LogUtils.d(TAG, "responseBodyStart");
        responseBodyStartTime = System.currentTimeMillis();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);

        LogUtils.d(TAG, "responseHeadersEnd");
        if (null != cloudStat) {
            cloudStat.setResponseHeaders((int) (System.currentTimeMillis() - responseHeadersStartTime));
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        LogUtils.d(TAG, "responseHeadersStart");
        responseHeadersStartTime = System.currentTimeMillis();
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        LogUtils.d(TAG, "secureConnectEnd");
        if (null != cloudStat) {
            // Measured from secureConnectStart, so this is the TLS handshake alone, which OkHttp
            // runs inside the connect span.
            cloudStat.setSecureConnect((int) (System.currentTimeMillis() - secureConnectStartTime));
        }

    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        LogUtils.d(TAG, "secureConnectStart");
        this.secureConnectStartTime = System.currentTimeMillis();
    }


}
