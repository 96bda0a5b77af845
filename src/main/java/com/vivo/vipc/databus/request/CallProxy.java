/*
 * Sends one request from a client to a server package and listens on a client URI for the server's
 * replies. The constructor takes the server authority from the server package name plus ".vipc"
 * and builds a client URI for the matcher. execute() sends the request either on the caller's
 * thread or through the io scheduler's run(): it writes the parcelled Param into a Storage under a
 * random key, then notifies a server URI carrying schema, storage, keyword and this proxy's sign.
 * Once register() has added this object as a content observer, onChange() filters incoming URIs by
 * action. onReceive() then takes the reply bytes from storage on the io scheduler, turns them into
 * a Response and passes it to the Subscriber. unRegister() detaches the observer and resets the
 * shared Request.
 */
package com.vivo.vipc.databus.request;

import android.annotation.SuppressLint;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.interfaces.Body;
import com.vivo.vipc.databus.interfaces.Bus;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.storage.Storage;
import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.databus.utils.ParcelHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import util2.VipcLog;

/**
 * Function:客户端控制器。负责包装监听逻辑和发送指定Request请求
 */
public class CallProxy extends ContentObserver implements Bus,Runnable{
    private static final String TAG = "Client_CallProxy";

    private Request mRequest;
    /**
     * Copied from the Request at construction, so onChange still sees the original action after
     * unRegister() has reset the Request.
     */
    private int mReqAction;
    private Subscriber mSubscriber;

    /**
     * Holds one pattern, the client URI, with match code 1; every other URI gives NO_MATCH.
     */
    private UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * 服务端的authority
     */
    protected String mServerAuthority;

    /**
     * 客户端发起请求时的特征值
     */
    private String mClientInitSign = null;

    /**
     * 客户端监听服务端 （请求监听）
     */
    private Uri mClientUri;

    public CallProxy(Subscriber subscriber,Request req){
        super(null);

        // A null subscriber is replaced by Subscriber.Default(), so the response and error paths
        // call mSubscriber without null checks.
        mSubscriber = subscriber==null? Subscriber.Default() : subscriber;
        mRequest = req;

        // Fixed for the life of this proxy; it is sent as "sign" with every request and compared
        // on RETURN_DATA replies, so only replies to this proxy are accepted.
        mClientInitSign = BusUtil.getRandomStr(req.getServerSchema());

        mReqAction = req.getAction();

        //客户端注册的authority应该是不一样的  为了应对监听多个服务端
        //客户端应该注册和请求的服务端的相对应的该标记Uri
        mServerAuthority = req.getServerPkgName() + ".vipc";

        //监听服务端，对于客户端而言schema是 多个服务的特征值
        mClientUri=BusUtil.build(mServerAuthority,req.getServerSchema(), "data_bus_client").build();

        // Only the authority and path are registered, and UriMatcher ignores query parameters, so
        // server URIs with their query string still match here.
        mMatcher.addURI(mClientUri.getAuthority(),mClientUri.getPath(),1);
    }

    /**
     * 解析请求Request，创建Param
     */
    private Param getParam(Request req){
        // The header carries only the version entry.
        Map<String,String> header = new HashMap<>();
        header.put(Param.KEY_VERSION,"bus/1.0.0");

        Body body = req.getBody();
        // With no body the Param holds null data, and realExecuteRequest then stores the bundle
        // instead.
        byte [] bData = body!=null? body.data() : null;
        return Param.obtain(header, bData,req.getBundle());
    }

    private boolean isMatch(String curSign){
        return TextUtils.equals(curSign,mClientInitSign);
    }

    /**
     * 接收到服务端DB发送过来的Response
     */
    private void onReceive(final String storage,final String authority, final String schema, final String keyword, final String action){
        // Storage reads and the subscriber callback run on the io scheduler, not on the thread
        // that delivered onChange.
        BusConfig.getScheduler().io().execute(new Runnable() {
            @Override
            public void run() {
                VipcLog.debug(TAG, "client onReceive authority=" + authority + ", schema=" + schema + ", action=" + action
                        + ", keyword="+keyword+" , storage="+storage+", mClientUri=" + mClientUri + ", mAction=" + mReqAction + ", mRequest=" + mRequest + ", obj="+CallProxy.this);

                // An unknown storage name, a null take() result and an unparcelable payload each
                // end as one TAKE_DATA_ERROR response to the subscriber.
                Storage store = BusConfig.getStorage(storage);
                if(store==null){
                    onCallErrorResponse(Response.Code.TAKE_DATA_ERROR,"client onReceive Schema="+schema+", storage="+ storage+" not found");
                    return;
                }

                byte[] resultData = store.take(authority,schema,keyword);
                if(resultData==null){
                    //返回数据为null
                    onCallErrorResponse(Response.Code.TAKE_DATA_ERROR,"client onReceive resultData=null storage="+ storage+", authority="+authority+", schema="+schema+", keyword="+keyword);
                }else {

                    Response response = (Response) ParcelHelp.getParcelable(Response.class,resultData);
                    if(response==null){
                        //返回数据Response解析失败 为null
                        onCallErrorResponse(Response.Code.TAKE_DATA_ERROR,"client onReceive response=null storage="+ storage+", authority="+authority+", schema="+schema+", keyword="+keyword);
                    }else {
                        // Exceptions from the subscriber are logged and dropped so they do not
                        // escape into the io worker.
                        try {
                            mSubscriber.onResponse(response);
                        }catch (Throwable ex){
                            VipcLog.error(TAG, "client handle response onReceive exception: " + ex.getMessage());
                        }
                    }
                }
            }
        });

    }

    /**
     * 发送请求立马执行
     */
    private void realExecuteRequest(){
        // Every failure path in this method sends an error response and then reports status 1;
        // only a completed notification reports status 2.
        Storage store = BusConfig.getStorage(mRequest.getStorage());
        if(store==null){
            onCallErrorResponse(Response.Code.PUT_DATA_ERROR, "client serverSchema="+mRequest.getServerSchema()+", can't not find storage " + mRequest.getStorage());
            onCallStatus(1);
            return;
        }

        Param param = getParam(mRequest);
        // The bundle is read before recycle(), which nulls the Param's fields; the putComplex
        // fallback below needs this reference.
        Bundle bundle = param.getBundle();
        byte [] data=null;
        try {
            // If parcelling throws, data stays null, recycle() is skipped, and the request goes
            // out through putComplex with the bundle alone.
            data = ParcelHelp.parcelData(param);
            param.recycle();
        } catch (Exception e) {
            VipcLog.error(TAG,"client run exception="+e.getMessage());
        }
        // A fresh storage key for each send, unlike the fixed sign: each request's payload gets
        // its own slot while replies are still matched to this proxy.
        String key = BusUtil.getRandomStr(mRequest.getServerSchema());
        boolean result;
        if(data != null){
            result = store.put(mServerAuthority,mRequest.getServerSchema(),key,data);
        }else {
            result = store.putComplex(mServerAuthority,mRequest.getServerSchema(),key,bundle);
        }

        // put or putComplex returning false means the payload was never stored, so the server is
        // not notified.
        if (!result) {
            //Value写不进去
            onCallErrorResponse(Response.Code.PUT_DATA_ERROR, "client put failure serverSchema="+mRequest.getServerSchema()+", storage="+mRequest.getStorage() + ", result=" + result);
            onCallStatus(1);
            return;
        }

        //如果需要服务端返回数据的话  那么再通知的时候发送当前客户端的Sign
        //如果只是发一次请求的话 那么服务端不知道返回给谁
        Uri uri = BusUtil.build(mServerAuthority,mRequest.getServerSchema(), "data_bus_server").appendQueryParameter("schema",mRequest.getServerSchema())
                .appendQueryParameter("storage",mRequest.getStorage())
                .appendQueryParameter("keyword", key)
                .appendQueryParameter("sign",mClientInitSign).build();

        // The notified URI uses the "data_bus_server" path and carries schema, storage, keyword
        // and sign, so the server can find the payload and address its reply to the client URI.
        VipcLog.debug(TAG,"client send request data success. notify serverUri=" + uri + ", mRequest=" + mRequest);

        BusConfig.notifyChange(BusConfig.getApplicationContext(),uri);
        // Status 2 means only that the server was notified; the reply, if any, comes later through
        // onChange.
        onCallStatus(2);
    }

    /**
     * 执行发送请求
     */
    public void execute(){
        // Any mode other than REQUEST_ASYNC, including values outside RequestMode, runs
        // synchronously on the caller's thread.
        if(mRequest.getRequestMode()== Request.RequestMode.REQUEST_ASYNC){
            //非阻塞模式
            BusConfig.getScheduler().io().execute(this);
        }else {
            //阻塞模式
            realExecuteRequest();
        }

    }

    /**
     * 查询目标存在
     *
     * @return true if there is specified provider on system
     */
    public boolean isProviderExist() {
        return VipcDbConstants.checkProviderExist(BusConfig.getApplicationContext(), mServerAuthority);
    }

    /**
     * 判断当前发送的目标是否存在于白名单中
     */
    public boolean isWhiteList(){
        ArrayList list = mRequest.getWhiteList();

        // A null whitelist gives false; otherwise the server package name must be in the list.
        return list != null && list.contains(mRequest.getServerPkgName());
    }

    /**
     * 错误信息
     */
    public void onCallErrorResponse(int code, String errorMsg){
        VipcLog.error(TAG,"onCallErrorResponse errorMsg="+errorMsg);
        // Locally built error responses take the same subscriber path as server replies, with the
        // same handling of exceptions.
        try {
            mSubscriber.onResponse(Response.obtainError(code, errorMsg));
        }catch (Throwable ex){
            VipcLog.error(TAG, "client handle response onCallErrorResponse exception: " + ex.getMessage());
        }
    }

    /**
     * 状态转发
     */
    public void onCallStatus(int status){
        // The call listener is optional; without it status reports are dropped.
        if(mRequest.getCallListener()==null){
            return;
        }

        mRequest.getCallListener().onCallStatus(status);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri){
        // Notifications for other URIs reaching this observer are ignored.
        if(mMatcher.match(uri)== UriMatcher.NO_MATCH){
            return;
        }

        //服务端的标记
        String authority = uri.getAuthority();
        String schema = uri.getQueryParameter("schema");
        String action = uri.getQueryParameter("action");
        String serverSign = uri.getQueryParameter("sign");
        String storage = uri.getQueryParameter("storage");
        String keyword = uri.getQueryParameter("keyword");

        // Schema, sign, action and storage must all be present; keyword may be missing and is
        // replaced below.
        if(TextUtils.isEmpty(schema) || TextUtils.isEmpty(serverSign) || TextUtils.isEmpty(action) || TextUtils.isEmpty(storage)){
            VipcLog.error(TAG,"client  onchange error param schema="+schema+", sign="+serverSign+", action="+action+" , storage="+storage+", mClientUri="+mClientUri+", obj="+ this);
            return;
        }
        // Example: a URI with sign "s1" and no keyword reads its reply from storage under key
        // "s1".
        String returnKeyword = TextUtils.isEmpty(keyword)? serverSign : keyword;
        // NOTIFY_ONLY carries no data, so a listening proxy sends the whole request again; a
        // REQUEST_ONLY proxy ignores it without logging.
        if(TextUtils.equals(action,"NOTIFY_ONLY")){
            //服务端只是通知,我们需要自己再发送一次请求.
            if(mReqAction ==Request.Action.LISTEN_ONLY|| mReqAction ==Request.Action.REQUEST_AND_LISTEN){
                VipcLog.debug(TAG,"client onChange NOTIFY_ONLY, ready request again");
                execute();
            }
        }else if(TextUtils.equals(action,"NOTIFY_DATA")){

            //服务端主动发来的数据
            if(mReqAction ==Request.Action.LISTEN_ONLY|| mReqAction ==Request.Action.REQUEST_AND_LISTEN){
                //客户端不需要判断sign
                onReceive(storage,authority,schema,returnKeyword, "NOTIFY_DATA");
            }
        }else if(TextUtils.equals(action,"RETURN_DATA") && isMatch(serverSign))
        {
            //校验发送到目标的sign和接受到目标发出的sign是否一致
            //服务端返回数据
            onReceive(storage,authority,schema,returnKeyword, "RETURN_DATA");
            // A REQUEST_ONLY proxy stops observing after the first reply with a matching sign;
            // listening actions keep receiving.
            if(mReqAction == Request.Action.REQUEST_ONLY){
                unRegister();
            }
        }else {
            // Reached for an unknown action, or for RETURN_DATA whose sign differs from
            // mClientInitSign.
            VipcLog.error(TAG,"client onChange refuse!! mClientInitSign="+ mClientInitSign+", receive server sign="+serverSign+", mReqAction="+ mReqAction +", notifyAction="+action+", obj="+this);
        }
    }

    /**
     * 注册监听后续服务端的调用
     */
    public void register() {
        // Call this before execute() when a reply is expected, because a reply notified before
        // registration would not reach this observer.
        BusConfig.registerContentObserver(mClientUri,false,this);
        VipcLog.debug(TAG,"client register observer for mClientUri=" + mClientUri+ ", obj="+this);
    }

    /**
     * Scheduled by execute() in async mode, so the request is sent on an io thread.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void run() {
        //异步执行
        realExecuteRequest();
    }

    /**
     * 当客户端不再需要监听服务端
     */
    public void unRegister(){
        BusConfig.unregisterContentObserver(this);
        // Resets the shared Request to its defaults, so it no longer describes this call.
        mRequest.recycle();
        VipcLog.debug(TAG,"client unRegister observer for mClientUri=" + mClientUri+ ", obj="+this);
    }
}
