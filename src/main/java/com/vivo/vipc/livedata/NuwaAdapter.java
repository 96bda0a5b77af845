/*
 * Acts as a change listener bound to one cmd, with accept matching only the cmd given to setCmd.
 * onChanged either builds a card view through ConsumerManager and then calls doSuccess, or calls
 * doError; both hooks receive the container passed to the constructor. Subclasses customize the
 * behavior by overriding createCardView, doSuccess and doError, since onChanged itself is final.
 */
package com.vivo.vipc.livedata;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.consumer.api.ConsumerManager;
import com.vivo.vipc.consumer.api.NuwaView;

import util2.VipcLog;

public class NuwaAdapter implements LiveData.ChangedListener {

    private static final String TAG = "NuwaAdapter";
    private Context context;

    private ViewGroup mAppletContainer;
    /**
     * This is null until setCmd runs, and while it is null, accept rejects every cmd.
     */
    private Integer mAcceptCmd = null;

    protected NuwaView mCardView;

    /**
     * @param context
     * @param mAppletContainer 添加楼层的容器。
     */
    public NuwaAdapter(@NonNull Context context, @Nullable ViewGroup mAppletContainer) {
        this.context = context;
        this.mAppletContainer = mAppletContainer;
    }

    /**
     * 判断该adapter是否能适配当前的cmd
     *
     * @param cmd
     */
    public boolean accept(int cmd) {
        if (mAcceptCmd == null) {
            return false;
        }
        // The Integer is unboxed for the comparison. For example, after setCmd(3), accept(3) is
        // true and accept(4) is false.
        return mAcceptCmd == cmd;
    }


    /**
     * 创建楼层组建 根据不同的业务可以自行实现
     */
    public NuwaView createCardView(LiveData event, ViewGroup mAppletContainer) {
        // Default Call NuwaCard UI method;
        ConsumerManager consumerManager = ConsumerManager.getInstance(null);
        // A missing manager is logged and gives a null view, which onChanged then stores as
        // mCardView.
        if (consumerManager == null) {
            VipcLog.error(TAG, "consumerManager null");
            return null;
        }
        NuwaView target = consumerManager.createAndBindCard(context, mAppletContainer, event);
        return target;
    }

    public void despose() {
        mCardView = null;
    }

    /**
     * 请求数据成功并成功生成后的一些UI操作，如数据绑定
     *
     * @param data
     */
    public void doSuccess(LiveData data, ViewGroup appletParent) {
    }

    /**
     * 请求数据失败时一些UI的操作，如显示文案和恢复旧状态等
     *
     * @param data
     */
    public void doError(LiveData data, ViewGroup appletParent) {
    }

    @Override
    public final void onChanged(int cmd, LiveData event) {
        VipcLog.debug(TAG, "onChanged(), cmd = " + cmd + ", data = " + event);
        if (event.isSuccess()) {
            // The view is rebuilt on every successful change, replacing the previous mCardView. A
            // failed change leaves the last view in place.
            mCardView = createCardView(event, mAppletContainer);
            doSuccess(event, mAppletContainer);
        } else {
            doError(event, mAppletContainer);
        }
    }

    public NuwaView getNuwaView() {
        return mCardView;
    }

    public void setCmd(int cmd) {
        this.mAcceptCmd = cmd;
    }
}
