/*
 * Resolves an apiType string to the module router that serves it, using the prefix before the
 * first slash, and builds each router only once, caching it in a field so later calls reuse the
 * same instance. The cv, nlp and nmt routers are loaded by class name, so a module that is not
 * packaged yields no router. initRouter, releaseRouter and createFrame all resolve the router
 * first and do nothing, or return null, when none matches.
 */
package com.vivo.aisdk.router;

import com.vivo.aisdk.awareness.AwarenessRouter;
import com.vivo.aisdk.scenesys.SceneRouter;
import com.vivo.aisdk.support.LogUtils;

public class RouterManager {
    public static final String cvPrefix = "cv/";
    public static final String nlpPrefix = "nlp/";
    public static final String nmtPrefix = "nmt/";
    public static final String scenesysPrefix = "scenesys/";
    public static final String awarenessPrefix = "awareness/";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile RouterManager instance;
    private IRouter cvRouter;
    private IRouter nlpRouter;
    private IRouter nmtRouter;
    private IRouter sceneRouter;
    private IRouter awarenessRouter;

    private RouterManager() {
    }

    public static RouterManager getInstance() {
        if (instance == null) {
            synchronized (RouterManager.class) {
                if (instance == null) {
                    instance = new RouterManager();
                }
            }
        }

        return instance;
    }

    /**
     * Tests the prefixes in order and returns the cached router, creating it on first use; for
     * example "scenesys/x" gives sceneRouter, while "asr/x" matches no prefix and gives null.
     * apiType must not be null, since startsWith would throw.
     */
    private IRouter getRouter(String apiType) {
        IRouter router = null;
        try {
            if (apiType.startsWith(cvPrefix)) {
                if (cvRouter == null) {
                    // Loaded by name rather than imported, so a build without this module compiles
                    // and only fails here at runtime, which is caught below.
                    Class<?> leClass = Class.forName("com.vivo.aisdk.cv.CVRouter");
                    cvRouter = (IRouter) leClass.newInstance();
                }
                router = cvRouter;
            } else if (apiType.startsWith(nlpPrefix)) {
                if (nlpRouter == null) {
                    Class<?> leClass = Class.forName("com.vivo.aisdk.nlp.NLPRouter");
                    nlpRouter = (IRouter) leClass.newInstance();
                }
                router = nlpRouter;
            } else if (apiType.startsWith(nmtPrefix)) {
                if (nmtRouter == null) {
                    Class<?> leClass = Class.forName("com.vivo.aisdk.nmt.NmtRouter");
                    nmtRouter = (IRouter) leClass.newInstance();
                }
                router = nmtRouter;
            } else if (apiType.startsWith(scenesysPrefix)) {
                if (sceneRouter == null) {
                    // SceneRouter and AwarenessRouter are imported directly, so these two branches
                    // cannot hit ClassNotFoundException.
                    sceneRouter = SceneRouter.class.newInstance();
                }
                router = sceneRouter;
            } else if (apiType.startsWith(awarenessPrefix)) {
                if (awarenessRouter == null) {
                    awarenessRouter = AwarenessRouter.class.newInstance();
                }
                router = awarenessRouter;
            }
        } catch (ClassNotFoundException e) {
            LogUtils.e("class not found! " + e);
        } catch (IllegalAccessException e) {
            LogUtils.e("getRouter error: " + e);
        } catch (InstantiationException e) {
            LogUtils.e("getRouter error: " + e);
        }
        return router;
    }

    public void initRouter(String apiType) {
        IRouter router = getRouter(apiType);
        if(router == null) {
            return;
        }
        router.initFrame();
    }

    public void releaseRouter(String apiType) {
        IRouter router = getRouter(apiType);
        if(router == null) {
            return;
        }
        router.releaseFrame();
    }

    /**
     * Each call asks the router for a frame; whether it is new or shared depends on that router,
     * and SceneRouter returns a new SceneFrame every time.
     */
    public IFrame createFrame(String apiType) {
        IRouter router = getRouter(apiType);
        if(router == null) {
            return null;
        }
        return router.createFrame();
    }
}
