/*
 * Connects the scene module to RouterManager: createFrame returns a new SceneFrame on each call,
 * while initFrame and releaseFrame start and stop the shared SceneServiceClient singleton,
 * initFrame passing the context held by SdkGlobalHolder.
 */
package com.vivo.aisdk.scenesys;

import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.router.IRouter;
import com.vivo.aisdk.scenesys.service.SceneServiceClient;
import com.vivo.aisdk.support.LogUtils;

/**
 * Description : 架构组件—场景感知
 */
public class SceneRouter implements IRouter {

    @Override
    public IFrame createFrame() {
        return new SceneFrame();
    }

    @Override
    public void initFrame() {
        LogUtils.i("init scene version = " + SceneBuildInfo.versionName);
        SceneServiceClient.getInstance().init(SdkGlobalHolder.getInstance().getContext());
    }

    @Override
    public void releaseFrame() {
        SceneServiceClient.getInstance().release();
    }
}
