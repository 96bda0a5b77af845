/*
 * Process-wide holder that builds the application's shared components from one Context and hands
 * them out. init wires them in order: an image context feeds the session manager, which backs both
 * the result cache and the engine, and the engine also takes a resource manager. Until init has
 * run with a non-null context, every getter returns null.
 */
package registry;

import android.content.Context;

import app.callback2.ResultCache;
import app.callback2.ResultCallback;
import app.messagecache.Decoder;
import app.syletia.session.CallbackPool;
import app.syletia.session.SyleTiaCallback;
import app.syletia.session.SyleTiaManager;
import app.syletia.session.SyleTiaSession;

import image.ImageContext;

import engine.Engine;
import engine.EngineJob;

import manager.ResourceManager;

/**
 * The registry of application components.
 */
public final class ComponentRegistry {
    public static ComponentRegistry getInstance() {
        // The instance is created when SingletonHolder is first loaded.
        return SingletonHolder.INSTANCE;
    }

    public Context context;

    public ResultCallback loader;
    public Decoder encoder;
    public SyleTiaSession cache;
    public SyleTiaCallback callbackPool;

    public ResourceManager resourceManager;
    public Engine engine;

    public static final class SingletonHolder {
        public static ComponentRegistry INSTANCE = new ComponentRegistry();
    }

    private ComponentRegistry() {

    }

    public final synchronized void init(Context context) {
        if (context == null) {
            //如果是错误的context，则不初始化
            return;
        }
        // Only the first non-null context is kept and later calls do nothing, so the components
        // are built once.
        if (this.context == null) {
            this.context = context;

            ImageContext imageContext = new ImageContext(context);
            cache = new SyleTiaManager(imageContext);
            // The cast holds because cache was assigned a SyleTiaManager just above.
            loader = new ResultCache((SyleTiaManager) cache);
            encoder = new Decoder();
            callbackPool = new CallbackPool();

            resourceManager = new ResourceManager(context);
            // The engine is built last because it reads cache through getCache, which is null
            // until the session manager above exists.
            engine = new EngineJob(resourceManager, getCache());
        }
    }

    public final synchronized Context getContext() {
        return context;
    }


    public final ResultCallback getLoader() {
        return loader;
    }

    public final Decoder getEncoder() {
        return encoder;
    }

    /**
     * This method uses the same lock as init, and the call to it from inside init succeeds because
     * the lock is reentrant.
     */
    public final synchronized SyleTiaSession getCache() {
        return cache;
    }

    public final SyleTiaCallback getCallbackPool() {
        return callbackPool;
    }

    public final ResourceManager getResourceManager() {
        return resourceManager;
    }

    public final Engine getEngine() {
        return engine;
    }
}
