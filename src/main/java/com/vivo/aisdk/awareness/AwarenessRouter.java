package com.vivo.aisdk.awareness;

import com.vivo.aiarch.easyipc.EasyIpc;
import com.vivo.aisdk.awareness.dispatch.AwarenessClient;
import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.router.IRouter;
import com.vivo.aisdk.support.LogUtils;

/**
 * Description : 架构组件—情景感知（AI引擎的能力中心）
 */
public class AwarenessRouter implements IRouter {

    private static final String AIENGINE_PACKAGE = "com.vivo.aiengine";

    @Override
    public IFrame createFrame() {
        return new AwarenessFrame();
    }

    /**
     * Builds the shared AwarenessClient, which initialises EasyIpc and picks the connection for
     * the installed engine. Needs the SdkGlobalHolder context to be set already.
     */
    @Override
    public void initFrame() {
        LogUtils.i("init awareness");
        // Called only for its side effect of building the client; the instance is not kept.
        AwarenessClient.SingletonHolder.get();
    }

    /**
     * Drops every registration this app made with the engine, then the connection to it.
     */
    @Override
    public void releaseFrame() {
        // Registrations are dropped first, while the connection to the engine is still open.
        new AwarenessFrame().unRegisterAll();
        EasyIpc.disconnect(AIENGINE_PACKAGE);
    }
}
