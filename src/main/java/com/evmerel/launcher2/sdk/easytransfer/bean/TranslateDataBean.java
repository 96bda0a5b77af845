/*
 * Holds state for receiving one application's data during a transfer: the source URI or input
 * stream, the component it belongs to, and the bound data service with the connection used to bind
 * it. Every field is set and read through plain accessors with no checks. Each field other than
 * the retry count stays null until a caller sets it; the retry count starts at 5.
 */
package com.evmerel.launcher2.sdk.easytransfer.bean;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.net.Uri;

import java.io.InputStream;

import app.transfer.ILauncherTranslateData;

/**
 * 迁移功能迁入时应用数据
 * 
 */
public class TranslateDataBean {
    /**
     * Starts at 5; setRetryCount overwrites it with no range check, so zero or negative values are
     * stored as given.
     */
    private int mRetryCount = 5;// 迁移数据轮询次数
    private Uri mUri;// 迁移数据uri
    private InputStream mFileInputStream;
    private ComponentName mPackageName;
    private ILauncherTranslateData mTranslateDataService;// 迁移数据的service
    private ServiceConnection mServiceConnection;// 用于bind的

    public InputStream getFileInputStream() {
        return mFileInputStream;
    }

    public ComponentName getPackageName() {
        return mPackageName;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public ServiceConnection getServiceConnection() {
        return mServiceConnection;
    }

    public ILauncherTranslateData getTranslateDataService() {
        return mTranslateDataService;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setFileInputStream(InputStream fileInputStream) {
        this.mFileInputStream = fileInputStream;
    }

    public void setPackagename(ComponentName packagename) {
        this.mPackageName = packagename;
    }

    public void setRetryCount(int retryCount) {
        this.mRetryCount = retryCount;
    }

    public void setServiceConnection(ServiceConnection serviceConnection) {
        this.mServiceConnection = serviceConnection;
    }

    public void setTranslateDataService(ILauncherTranslateData translateDataService) {
        this.mTranslateDataService = translateDataService;
    }

    public void setUri(Uri uri) {
        this.mUri = uri;
    }

}
