package com.sp.sdk.scene;

import com.sp.sdk.IISpServiceManager;

/**
 * The scene part of the super-power service (code 8001): an app reports its scene.
 */
public interface ISpSceneEventManager extends IISpServiceManager {

    /**
     * Returns nothing, so the caller gets no word on whether the report arrived.
     */
    void reportAppScene(SpSceneEventRecord record);
}
