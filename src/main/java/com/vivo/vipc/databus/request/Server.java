/*
 * Abstract base for a data bus service. A subclass supplies the schema it answers and process(),
 * which turns an incoming Param into a Response. Registration, unregistration and client
 * notifications all go to a ServerProxy created in the constructor from this object and an
 * optional Handler. getStorage() and getContentProviderPkgName() give defaults that subclasses may
 * override, and onError() logs by default.
 */
package com.vivo.vipc.databus.request;

import android.os.Handler;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.interfaces.IOnError;
import com.vivo.vipc.databus.utils.BusUtil;

import util2.VipcLog;

/**
 * Function:服务端逻辑
 */
public abstract class Server implements IOnError {
    private static final String TAG = "Server";

    /**
     * 真正创建Server的代理类
     */
    private ServerProxy mProxy;

    public Server() {
        // Passes a null Handler to ServerProxy.create.
        this(null);
    }

    public Server(Handler handler) {
        mProxy = ServerProxy.create(this, handler);
    }

    /**
     * @return 接收处理请求的数据模型 对应Request的serverSchema
     */
    @NonNull
    public abstract String getSchema();

    /**
     * @param param {@link Param}
     *
     * @return 接收到客户端的请求后回调
     */
    @NonNull
    public abstract Response process(Param param);

    /**
     * @return 获取自定义存储体
     */
    @NonNull
    public String getStorage(){
        // Defaults to BusConfig's default storage key, the same default a Request uses, so the two
        // sides meet in one storage unless either overrides it.
        return BusConfig.getDefaultStorageKey();
    }

    /**
     * @return ContentProvider所在的包名
     */
    public String getContentProviderPkgName(){
        return BusUtil.pkgName();
    }

    /**
     * 通知客户端
     */
    public final void notifyChange(){
        mProxy.notifyChange();
    }

    /**
     *  在主动通知request绑定者数据发送情况下使用
     *
     */
    public final void notifyData(@NonNull Response response){
        // A null response is rejected here before reaching the proxy.
        BusUtil.checkNull(response,"response can not be null");
        mProxy.notifyData(response);
    }

    @CheckResult
    public final boolean register(){
        // Registers with channel checking on; @CheckResult flags callers that ignore the returned
        // success flag.
        return register(true);
    }

    /**
     * 注册监听请求
     */
    public final boolean register(boolean checkChannel){
        return mProxy.register(checkChannel);
    }

    /**
     * 取消注册监听请求
     * 在 Server对象释放的时候需要调用本方法
     */
    public final void unRegister(){
        mProxy.unRegister();
    }

    /**
     * 出现错误的情况下回调，错误也许是发生在监听之前
     */
    @Override
    public void onError(int code, String msg) {
        VipcLog.error(TAG,"onError code="+code+", msg="+msg);
    }

}
