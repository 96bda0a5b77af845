/*
 * Shows a short failure toast using the context of the owning task's preference; ColorSetRunnable
 * posts it when setting the mode or color fails.
 */
package com.evmerel.launcher2.settings.commonelements;

import android.widget.Toast;

import com.evmerel.launcher2.R;

/**
 * 配色失败后显示Toast
 *
 */
public class ToastCallback implements Runnable{

    public final ColorSetRunnable owner;

    /**
     * 构造回调
     * @param owner 调用回调的任务.
     */
    public ToastCallback(ColorSetRunnable owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(CommonElementsPreference.getPreferenceContext(owner.preference), R.string.pelsalia_toast_fail_set_theme_hint, Toast.LENGTH_SHORT).show();
    }
}
