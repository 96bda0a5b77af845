package engine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.syletia.session.AssistantSendTask;
import app.syletia.session.SyleTiaManager;
import app.syletia.session.SyleTiaSession;
import log3.Logger;
import manager.ResourceManager;
import model.RequestInfo;

/**
 * Engine that runs each request as an AssistantSendTask on one background thread, in order.
 */
public final class EngineJob implements Engine {

    private static final String TAG = "EngineJob";

    private final ResourceManager resourceManager;
    private final SyleTiaSession session;
    /**
     * One thread, so requests run one at a time in the order they were started.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public EngineJob(ResourceManager resourceManager, SyleTiaSession session) {
        this.resourceManager = resourceManager;
        this.session = session;
    }

    @Override
    public void start(RequestInfo request) {
        if (request == null) {
            return;
        }
        // Also false for a null session; only a SyleTiaManager can run the task.
        if (!(session instanceof SyleTiaManager)) {
            Logger.error(TAG, "no session to run " + request);
            return;
        }
        // Set before the shutdown check, so a dropped request still becomes the current one.
        session.setRequest(request);
        if (executor.isShutdown()) {
            session.onError("engine shut down, dropped " + request);
            return;
        }
        executor.execute(new AssistantSendTask((SyleTiaManager) session, resourceManager.context, request));
    }

    @Override
    public void shutdown() {
        // Queued tasks still run; later start calls report an error through the session.
        executor.shutdown();
    }
}
