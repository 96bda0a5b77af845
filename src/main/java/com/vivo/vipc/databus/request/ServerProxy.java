/*
 * Connects a server implementation to the content-URI data bus. The constructor builds a server
 * URI from the provider package name plus ".vipc", the schema and "data_bus_server". register()
 * checks that the provider exists and subscribes this observer to that URI. onChange parses the
 * request's query parameters and hands them to realReceive, which runs on the io scheduler or
 * inline depending on the flag set at registration. realReceive takes the request from storage,
 * runs it through proceed, stores the parcelled response and notifies a client URI; notifyChange
 * and notifyData push notifications that no request triggered.
 */
package com.vivo.vipc.databus.request;

import android.content.UriMatcher;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.interfaces.Bus;
import com.vivo.vipc.databus.storage.Storage;
import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.databus.utils.ParcelHelp;

import java.util.HashMap;

import util2.VipcLog;

/**
 * Is both the ContentObserver that receives client requests and the object that sends responses
 * and notifications back.
 */
public class ServerProxy extends ContentObserver implements Bus {

    private static final String TAG = "ServerProxy";

    /**
     * Holds only serverUri, under code 1, so onChange rejects any other URI.
     */
    private UriMatcher mMatcher;

    @NonNull
    private Server mServer;

    @NonNull
    private String mStorageKey;

    @NonNull
    private String mSchema;

    @NonNull
    private Uri serverUri;

    /**
     * Starts true and is replaced by register(); when true, requests are handled on the io
     * scheduler instead of the observer's thread.
     */
    private boolean async;

    /**
     * For a provider package "a.b" this is "a.b.vipc"; register() uses it to check that the
     * provider exists.
     */
    private String mTargetAuthority;

    private ServerProxy(Server server, Handler handler) {
        // The handler decides which thread onChange is delivered on.
        super(handler);
        this.mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        this.async = true;

        this.mServer = server;
        this.mSchema = mServer.getSchema();
        // Schema, storage key and package name are all checked here because they go into every URI
        // and storage lookup built later.
        BusUtil.checkString(mSchema,"the schema of server can not be null");
        this.mStorageKey = mServer.getStorage();
        BusUtil.checkString(mStorageKey,"the storage of server can not be null");

        String mContentProviderPkgName = mServer.getContentProviderPkgName();
        BusUtil.checkString(mContentProviderPkgName,"contentProviderPkgName can not be null");
        this.mTargetAuthority = mContentProviderPkgName + ".vipc";
        serverUri = BusUtil.build(mTargetAuthority, mSchema, "data_bus_server").build();
        // Only the exact authority and path of serverUri match; the query parameters clients add
        // do not affect matching.
        mMatcher.addURI(serverUri.getAuthority(), serverUri.getPath(), 1);
    }

    /**
     * The storage parameter is always this proxy's own mStorageKey, which tells the client where
     * the response or data was put, whatever storage the request came from.
     */
    private Uri buildClientUri(String schema, String clientInitSign, String fianlKeyword, String authority, String action) {
        return BusUtil.build(authority, schema, "data_bus_client")
                .appendQueryParameter("schema", schema)
                .appendQueryParameter("action", action)
                .appendQueryParameter("storage", mStorageKey)
                .appendQueryParameter("keyword", fianlKeyword)
                .appendQueryParameter("sign", clientInitSign)
                .build();
    }

    public static ServerProxy create(@NonNull Server server) {
        return create(server, null);
    }

    /**
     * Rejects the request with -4 unless the "version" header equals "bus/1.0.0" exactly, so a
     * missing header is also rejected; a throw from process becomes a -2 response.
     */
    private Response proceed(Param param) {
        String clientVersion = (String) param.getHeaders().get("version");
        if (!TextUtils.equals(clientVersion,"bus/1.0.0")) {
            String errorMsg = "server proceed Version incompatible!! clientVersion=" + clientVersion+", serverVersion=bus/1.0.0";
            VipcLog.error(TAG, errorMsg);
            return Response.obtainError(-4, errorMsg);
        }
        Response response;
        try {
            response = mServer.process(param);
        } catch (Throwable e) {
            String errorMsg = "server proceed request exception: " + e.getMessage();
            VipcLog.error(TAG, errorMsg);
            response = Response.obtainError(-2, errorMsg);
        }
        // This runs after the catch, so only a null returned by process can fail it.
        BusUtil.checkNull(response, "the schema:" + mSchema + " of Server's method process can not return a null response");
        // The param is recycled once processed, so callers must not use it after proceed returns.
        param.recycle();
        return response;
    }

    /**
     * Each failure along the way is reported through mServer.onError and stops before anything is
     * stored or notified: -5 for request-side problems, -7 for response storage.
     */
    private void realReceive(String storage, String authority, String schema, String clientInitSign, String clientReqKeyword) {
        VipcLog.debug(TAG, "server onReceive authority=" + authority + ", schema=" + schema + ", clientInitSign=" + clientInitSign + ", clientReqKeyword=" + clientReqKeyword+", storage="+storage+", serverUri="+serverUri+", obj="+this);
        Storage realStorage = BusConfig.getStorage(storage);
        if (realStorage == null) {
            String errorMsg = "server onReceive schema=" + schema + ", can't not find realStorage " + storage;
            VipcLog.error(TAG,errorMsg);
            mServer.onError(-5, errorMsg);
            return;
        }

        // The request is looked for first as parcelled bytes and, only if no bytes are found, as a
        // Bundle.
        byte[] resultData = realStorage.take(authority, schema, clientReqKeyword);
        Bundle complexData = null;
        if (resultData == null) {
            complexData = realStorage.takeComplex(authority, schema, clientReqKeyword);
            if (complexData == null) {
                String errorMsg = "server onReceive resultData=null&&complexData=null , storage=" + storage + ", authority=" + authority + ", schema=" + schema + ", clientReqKeyword=" + clientReqKeyword;
                VipcLog.error(TAG,errorMsg);
                mServer.onError(-5, errorMsg);
                return;
            }
        }

        Param param = null;
        if (resultData != null) {
            param = (Param) ParcelHelp.getParcelable(Param.class, resultData);
        }

        VipcLog.debug(TAG, "server onReceive first query resultData=" + resultData+", second query complexData=" + complexData+", param="+param);
        // A Bundle request carries no headers, so the current version header is added here to let
        // proceed's version check pass.
        if (param == null && complexData != null) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("version", "bus/1.0.0");
            param = Param.obtain(headers, null, complexData);
        }

        if (param == null) {
            String errorMsg = "server onReceive take param error!!! authority=" + authority + ", schema=" + schema + ", clientReqKeyword=" + clientReqKeyword;
            VipcLog.error(TAG, errorMsg);
            mServer.onError(-5, errorMsg);
            return;
        }

        // The response goes to the server's own storage, which can differ from the storage the
        // request was read from.
        final Storage responseStorage = BusConfig.getStorage(mStorageKey);
        if (responseStorage == null) {
            String errorMsg = "server onReceive can't not find realStorage=" + mStorageKey + ", authority=" + authority + ", schema=" + schema + ", clientReqKeyword=" + clientReqKeyword;
            VipcLog.error(TAG, errorMsg);
            mServer.onError(-7, errorMsg);
            return;
        }

        Response response = proceed(param);
        byte[] datas = ParcelHelp.parcelData(response);

        // If the client's sign equals its request keyword, the response is stored under that sign;
        // otherwise a fresh random keyword is used. For example, sign "s1" with keyword "s1"
        // stores under "s1", while sign "s1" with keyword "k2" stores under a new random string.
        String responseKeyWord = clientInitSign;
        if (!TextUtils.equals(clientInitSign, clientReqKeyword)) {
            responseKeyWord = BusUtil.getRandomStr(schema);
        }

        boolean result = responseStorage.put(authority, schema, responseKeyWord, datas);
        if (!result) {
            String errorMsg = "server onReceive put response failure, realStorage=" + mStorageKey + ", authority=" + authority + ", schema=" + schema + ", clientReqKeyword=" + clientReqKeyword;
            VipcLog.error(TAG, errorMsg);
            mServer.onError(-7, errorMsg);
            return;
        }

        // The client URI carries both the original sign and the keyword the response was stored
        // under, so the client can find and take it.
        Uri clientUri = buildClientUri(schema, clientInitSign, responseKeyWord, authority, "RETURN_DATA");
        VipcLog.debug(TAG, "server handle request and put response data successfully. response=" + datas+", clientReqKeyword="+clientReqKeyword+", notify clientUri=" + clientUri);
        BusConfig.notifyChange(BusConfig.getApplicationContext(), clientUri);
    }

    /**
     * Sends a bare change signal: nothing is stored, and one random string serves as both sign and
     * keyword.
     */
    public final void notifyChange() {
        String schema = mSchema;
        String sign = BusUtil.getRandomStr(schema);
        Uri clientUri = buildClientUri(schema, sign, sign, serverUri.getAuthority(), "NOTIFY_ONLY");
        VipcLog.debug(TAG, "server notifyChange clientUri=" + clientUri);
        BusConfig.notifyChange(BusConfig.getApplicationContext(), clientUri);
    }

    /**
     * Stores the data under a fresh random key in the server's storage, then notifies clients with
     * action NOTIFY_DATA; if storage is missing or the put fails, onError(-7) is reported and no
     * notification is sent.
     */
    public final void notifyData(@NonNull Response data) {
        String schema = mSchema;
        byte[] datas = ParcelHelp.parcelData(data);
        String sign = BusUtil.getRandomStr(schema);
        String authority = serverUri.getAuthority();


        final Storage responseStorage = BusConfig.getStorage(mStorageKey);
        if (responseStorage == null) {
            String errorMsg = "server notifyData Schema=" + mSchema + ", can't not find realStorage " + mStorageKey;
            VipcLog.error(TAG, errorMsg);
            mServer.onError(-7, errorMsg);
            return;
        }

        boolean notifyResult = responseStorage.put(authority, schema, sign, datas);
        if (!notifyResult) {
            String errorMsg = "server notifyData put data Schema="+mSchema+", Storage="+mStorageKey+", result=" + notifyResult;
            VipcLog.debug(TAG, errorMsg);
            mServer.onError(-7, errorMsg);
            return;
        }

        Uri clientUri = buildClientUri(schema, sign, sign, authority, "NOTIFY_DATA");
        VipcLog.debug(TAG, "server notifyData result=" + notifyResult + ", clientUri=" + clientUri);
        BusConfig.notifyChange(BusConfig.getApplicationContext(), clientUri);

    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Any URI other than serverUri is logged and ignored.
        int matchResult = mMatcher.match(uri);
        if (matchResult == UriMatcher.NO_MATCH) {
            VipcLog.error(TAG,"server onChange uri not match!!");
            return;
        }
        String authority = uri.getAuthority();
        String schema = uri.getQueryParameter("schema");
        String storage = uri.getQueryParameter("storage");
        String finalKeyword = uri.getQueryParameter("keyword");
        String clientInitSign = uri.getQueryParameter("sign");

        // Schema, sign and storage are required; the keyword is optional and falls back to the
        // sign.
        if (TextUtils.isEmpty(schema) || TextUtils.isEmpty(clientInitSign) || TextUtils.isEmpty(storage)) {
            VipcLog.error(TAG, "server onchange error param schema=" + schema + ", clientInitSign=" + clientInitSign + ", storage="+storage+", serverUri="+serverUri+", obj="+this);
            return;
        }
        final String clientReqKeyword = TextUtils.isEmpty(finalKeyword) ? clientInitSign : finalKeyword;
        onReceive(storage,authority,schema,clientInitSign,clientReqKeyword);
    }

    /**
     * Public, so a request can also be fed in directly without going through onChange.
     */
    public void onReceive(final String storage, final String authority, final String schema, final String clientInitSign, final String clientReqKeyword) {
        if (async) {
            BusConfig.getScheduler().io().execute(new Runnable() {
                @Override
                public void run() {
                    realReceive(storage,authority, schema, clientInitSign, clientReqKeyword);
                }
            });
        } else {
            realReceive(storage,authority, schema, clientInitSign, clientReqKeyword);
        }
    }

    public static ServerProxy create(@NonNull Server server, Handler handler) {
        BusUtil.checkNull(server, "server can not be null");
        return new ServerProxy(server, handler);
    }

    /**
     * Fails without registering when no provider answers for mTargetAuthority. Passing false for
     * descendants means only the exact serverUri triggers onChange.
     */
    public final boolean register(boolean async) {

        boolean result = VipcDbConstants.checkProviderExist(BusConfig.getApplicationContext(),mTargetAuthority);
        if (!result) {
            VipcLog.error(TAG,"server register fail:can't not find target VipcProvider for " + mTargetAuthority);
            return false;
        }

        // Set before the observer is registered, so the first request already uses the chosen
        // mode.
        this.async = async;
        BusConfig.registerContentObserver(serverUri, false, this);
        VipcLog.debug(TAG, "server register observer for serverUri=" + serverUri+", obj="+this);
        return true;
    }

    /**
     * Stops delivery of further requests; requests already queued on the io scheduler still run.
     */
    public final void unRegister() {
        BusConfig.unregisterContentObserver(this);
        VipcLog.debug(TAG, "server unRegister observer for serverUri=" + serverUri+", obj="+this);
    }

}
