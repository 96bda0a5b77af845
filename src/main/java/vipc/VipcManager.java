/*
 * Process-wide singleton that wires the app to an IPC client: init starts the client once with a
 * listener and keeps the context, release shuts it down, and invoke routes requests to a handler
 * registered per type while the client is up. Callbacks are stored and fetched by type through a
 * shared context cache that reset empties.
 */
package vipc;

import android.annotation.SuppressLint;
import android.content.Context;

import cache.ContextCache;
import cache.EventCallback;

import app.request.RequestFactory;
import app.request.StatusResult;

import widget.WidgetHandlerRegistry;
import widget.WidgetRequestHandler;

import solvevio.SugSolveVioListener;

import app.ipc.client.VClient;

import log2.Logger;

import client.ClientLifecycle;

import com.vivo.assistant.baseapp.entity.RequestDTO;

/**
 * VIPC管理类
 */
public class VipcManager {

    public static final Object LOCK = new Object();

    public volatile boolean initialized = false;

    public Context context;

    @SuppressLint("StaticFieldLeak")
    public volatile static VipcManager instance;

    public static VipcManager getInstance() {
        if(instance == null) {
            synchronized (VipcManager.class) {
                if(instance == null) {
                    instance = new VipcManager();
                }
            }
        }

        return instance;
    }

    /**
     * 随机生成一个id
     */
    public String getRandomId() {
        if(!initialized) {
            return "";
        }

        return RequestDTO.randomId(context);
    }

    public EventCallback getService(int type) {
        return ContextCache.getInstance().getContext(type);
    }

    public Context getContext() {
        return context;
    }

    /**
     * 获取当前包名是否支持vipc # 1 是 # 0 否 # -1 非 vipc类型
     * @return -1 0 1
     */
    public int getSupportType(int type) {
        // Only types 16, 65536 and 1048576 are looked up, giving 1 or 0; every other type yields
        // -1 without asking.
        if(type == 16 || type == 65536 || type == 1048576) {
            return ClientLifecycle.isSupported(type) ? 1 : 0;
        }
        return -1;
    }

    // 只需要初始化一次，进程内有效
    public void init(Context context) {
        // The unlocked check is a fast path; the check inside LOCK keeps two concurrent callers
        // from both starting the client, and a null context leaves the manager uninitialized.
        if(initialized) {
            return;
        }

        if (context == null) {
            return;
        }

        synchronized (LOCK) {
            if(!initialized) {
                Logger.debug("VipcUtils", "init vipc");

                final SugSolveVioListener listener = new SugSolveVioListener();

                VClient.initClient(context, 2, listener);

                initialized = true;
                this.context = context;
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Clears only the registered callbacks; the client stays initialized.
     */
    public void reset() {
        ContextCache.getInstance().clear();
    }

    // 只需要释放一次，进程内有效
    public void release(Context context) {
        // Mirrors init: only an initialized manager releases the client, and it then clears the
        // context so a later init can start again.
        if(!initialized) {
            return;
        }

        if (context == null) {
            return;
        }

        synchronized (LOCK) {
            if(initialized) {
                Logger.debug("VipcUtils", "release vipc");

                VClient.release(context, 2);

                initialized = false;
                this.context = null;
            }
        }
    }

    public StatusResult invoke(int type, String cardId, Object param) {
        // Returns status -200 before init and -101 when no handler is registered for the type;
        // otherwise it returns the handler's own result.
        if(!initialized) {
            return RequestFactory.getInstance2().buildStatusResult(-200, null, null);
        }

        final WidgetRequestHandler handler = WidgetHandlerRegistry.getInstance().getHandler(type);
        if(handler == null) {
            return RequestFactory.getInstance2().buildStatusResult(-101, null, null);
        }

        return handler.handle(cardId, param);
    }

    public void register(int type, EventCallback callback) {
        ContextCache.getInstance().putContext(type, callback);
    }
}
