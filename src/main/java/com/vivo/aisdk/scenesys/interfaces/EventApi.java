package com.vivo.aisdk.scenesys.interfaces;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.aisdk.scenesys.base.SceneEventObserver;

/**
 * Description : 事件通知
 */
public interface EventApi {

    /**
     * 注册事件监听
     * @param sceneId 事件id
     * @param bundleParams 业务参数
     * @param eventObserver 事件监听
     */
    int registerEvent(int sceneId, @Nullable Bundle bundleParams, @NonNull SceneEventObserver eventObserver);

    /**
     * 注册事件监听
     * @param sceneId 事件id
     * @param jsonParams 业务参数
     * @param eventObserver 事件监听
     */
    int registerEvent(int sceneId, @Nullable String jsonParams, @NonNull SceneEventObserver eventObserver);

    /**
     * 注册事件监听
     * @param sceneId 事件id
     * @param returnResult 是否收到此事件时，拉起应用
     * @param bundleParams 业务参数
     * @param eventObserver 事件监听
     */
    int registerEvent(int sceneId, boolean returnResult, @Nullable Bundle bundleParams, @NonNull SceneEventObserver eventObserver);

    /**
     * 注册事件监听
     * @param sceneId 事件id
     * @param returnResult 是否收到此事件时，拉起应用
     * @param jsonParams 业务参数
     * @param eventObserver 事件监听
     */
    int registerEvent(int sceneId, boolean returnResult, @Nullable String jsonParams, @NonNull SceneEventObserver eventObserver);

    /**
     * 注销事件监听
     * @param sceneId 事件id
     * @param eventObserver 事件监听
     */
    void unregisterEvent(int sceneId, @NonNull SceneEventObserver eventObserver);

    /**
     * 注销所有事件监听
     * @param eventObserver 事件监听
     */
    void unregisterAllEvents(@NonNull SceneEventObserver eventObserver);
}
