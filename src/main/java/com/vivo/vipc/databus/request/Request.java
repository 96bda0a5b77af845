/*
 * Configuration for one client call, set through chained setters. Only the server package and
 * schema are required; storage defaults to BusConfig's default key, action to REQUEST_ONLY and
 * mode to REQUEST_ASYNC. asyncCall(), syncCall() and timeoutAsyncCall() wrap it in call objects,
 * and the last two accept only actions up to REQUEST_ONLY. recycle() puts the fields back to their
 * defaults, with null package and schema and the call listener left as it is.
 */
package com.vivo.vipc.databus.request;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Body;
import com.vivo.vipc.databus.interfaces.CallListener;
import com.vivo.vipc.databus.interfaces.SyncCall;
import com.vivo.vipc.databus.utils.BusUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * Function:发送数据请求
 */
public class Request {

    /**
     * Read by CallProxy.execute: REQUEST_ASYNC runs on the io scheduler, and any other value runs
     * on the caller's thread.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestMode {
        int REQUEST_SYNC = 1;
        int REQUEST_ASYNC = 2;
    }

    /**
     * 发给服务端的数据 实现Body
     */
    private Body body;

    /**
     * 服务端包名
     */
    private String serverPkgName;


    /**
     * 消息的模型标记，由接收者解析处理
     */
    private String serverSchema;


    /**
     * Storage类型
     */
    private String storage = BusConfig.getDefaultStorageKey();

    /**
     * 请求白名单
     */
    private ArrayList whitelist = null;

    /**
     * 行为定义
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {

        /**
         * 只请求不监听
         */
        int REQUEST_ONLY = 1;

        /**
         * 不请求只监听
         */
        int LISTEN_ONLY = 2;

        /**
         * 既请求又监听
         */
        int REQUEST_AND_LISTEN = 3;
    }

    /**
     * 行为
     */
    private int action = Action.REQUEST_ONLY;


    /**
     * 发送请求和接收线程的模式
     */
    private int requestMode = RequestMode.REQUEST_ASYNC;

    /**
     * Receives the status values CallProxy reports after a send attempt; may stay null.
     */
    private CallListener iCallListener;

    private Bundle bundle;

    /**
     * 请求与监听构造器 大多需要指定目标包
     *
     * @param serverPkgName 目标服务端包名
     * @param serverSchema  目标服务端schema
     *
     * @return new {@link Request}
     */
    public static Request obtain(@NonNull String serverPkgName, @NonNull String serverSchema) {
        // Both values must pass BusUtil.checkString before the Request is built.
        BusUtil.checkString(serverPkgName, "serverPkgName can not be null");
        BusUtil.checkString(serverSchema, "serverSchema can not be null");
        return new Request(serverPkgName, serverSchema);
    }

    private Request(String serverPkgName, String serverSchema) {
        this.serverPkgName = serverPkgName;
        this.serverSchema = serverSchema;
    }

    /**
     * Restores the field defaults and nulls the target package and schema; the call listener is
     * not reset.
     */
    private void pure() {
        serverPkgName = null;
        serverSchema = null;
        storage = BusConfig.getDefaultStorageKey();
        whitelist = null;
        action = Action.REQUEST_ONLY;
        body = null;
        bundle = null;
        requestMode = RequestMode.REQUEST_ASYNC;
    }

    /**
     * The mode is not checked against RequestMode.
     */
    public Request setRequestMode(int mode) {
        requestMode = mode;
        return this;
    }

    public int getRequestMode() {
        return requestMode;
    }

    /**
     * 自定义存储体
     *
     * @param storage storage
     *
     * @return Builder
     */
    public Request storage(String storage) {
        // A storage name must pass BusUtil.checkString, so it cannot be left blank here.
        BusUtil.checkString(storage, "storage can not be null");
        this.storage = storage;
        return this;
    }

    /**
     * 配置请求的数据 byte[]数据  和 FileBody 文件传输比较合适
     *
     * @param body body
     *
     * @return Builder
     */
    public Request body(@Nullable Body body) {
        // A null body is ignored, so an earlier body stays in place rather than being cleared.
        if (body != null) {
            this.body = body;
        }
        return this;
    }

    public Request bundle(@Nullable Bundle bundle){
        // Unlike body(), a null bundle replaces and clears an earlier bundle.
        this.bundle = bundle;
        return this;
    }


    /**
     * 配置请求的数据 String类型的
     *
     * @param body body
     *
     * @return Builder
     */
    public Request body(@Nullable String body) {
        if (body != null) {
            // Wraps the string in a StringBody; a null string leaves the current body unchanged.
            this.body = StringBody.create(body);
        }
        return this;
    }

    /**
     * 配置请求白名单
     *
     * @param whiteList 请求白名单
     *
     * @return Builder
     */
    public Request whiteList(ArrayList whiteList) {
        this.whitelist = whiteList;
        return this;
    }

    /**
     * 当前可以请求的行为
     *
     * @param action {@link Action}
     *
     * @return Builder
     */
    public Request action(@Action int action) {
        // Not checked against Action; syncCall and timeoutAsyncCall only compare it with
        // REQUEST_ONLY.
        this.action = action;
        return this;
    }

    /**
     * 回调监听 监听操作成功或失败
     */
    public Request onCallListener(CallListener iCallListener) {
        this.iCallListener = iCallListener;
        return this;
    }

    /**
     * @return 客户端指定的服务端需要接受的参数status,方便服务端分类处理请求
     */
    @NonNull
    public String getServerSchema() {
        return serverSchema;
    }

    /**
     * @return 服务端的包名
     */
    @NonNull
    public String getServerPkgName() {
        TextUtils.isEmpty(serverPkgName);
        return serverPkgName;
    }

    /**
     * @return 配置请求动作
     */
    @NonNull
    public int getAction() {
        return action;
    }

    /**
     * @return 发送数据
     */
    public Body getBody() {
        return body;
    }

    public Bundle getBundle(){
        return bundle;
    }

    /**
     * @return 监听结果回调
     */
    public CallListener getCallListener() {
        return iCallListener;
    }

    public String getStorage() {
        return storage;
    }

    public ArrayList getWhiteList() {
        return whitelist;
    }

    /**
     * 根据所配置返回请求类型
     *
     * @return async call
     */
    public AsyncCall asyncCall() {
        return new AsyncCallImp(this);
    }

    /**
     * 获取同步请求
     */
    public SyncCall syncCall() {
        // Example: REQUEST_AND_LISTEN (3) is greater than 1 and throws; REQUEST_ONLY (1) and any
        // value below 1 pass.
        if (action > Action.REQUEST_ONLY) {
            throw new IllegalArgumentException("syncCall can not be Action.LISTEN_ONLY or Action.REQUEST_AND_LISTEN");
        }
        return new SyncCallImp(asyncCall());
    }

    /**
     * 需要超时监听的请求
     */
    public AsyncCallTimeoutExt timeoutAsyncCall() {
        // Uses the same check as syncCall: any action greater than REQUEST_ONLY is rejected.
        if (action > Action.REQUEST_ONLY) {
            throw new IllegalArgumentException("timeoutAsyncCall can not be Action.REQUEST_ONLY or Action.REQUEST_AND_LISTEN");
        }

        return new AsyncCallTimeoutExt(new AsyncCallImp(this));
    }

    public void recycle(){
        pure();
    }

}
