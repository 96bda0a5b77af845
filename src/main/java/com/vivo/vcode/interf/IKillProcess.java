package com.vivo.vcode.interf;

import androidx.annotation.Keep;

/**
 * 进程被杀或退出前的回调，实现方借此把内存中的数据落盘
 */
@Keep
public interface IKillProcess {

    /**
     * 进程即将结束时回调
     */
    void onKillProcess();
}
