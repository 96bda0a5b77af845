package eventbus;

import java.util.concurrent.CopyOnWriteArrayList;

import event.LauncherEvent;
import log2.Logger;

/**
 * Hands launcher events to the parts registered for them. Every handler that accepts an event
 * sees it, in registration order, until one reports it consumed.
 */
public class EventDispatcher {
    private static final String TAG = "EventDispatcher";
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    /**
     * Copy-on-write: handlers can register or unregister during a dispatch, and the loop keeps the
     * list it started with.
     */
    private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<>();

    public interface Handler {
        boolean acceptsEvent(LauncherEvent event);

        /**
         * @return true when the event is consumed and later handlers should not see it
         */
        boolean handleEvent(LauncherEvent event);
    }

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(Handler handler) {
        if (handler != null) {
            // Registering the same handler again keeps one entry, so it sees each event once.
            handlers.addIfAbsent(handler);
        }
    }

    public void unregister(Handler handler) {
        handlers.remove(handler);
    }

    public void dispatch(LauncherEvent event) {
        if (event == null) {
            return;
        }
        Logger.debug(TAG, "dispatch " + event + " to " + handlers.size() + " handlers");
        for (Handler handler : handlers) {
            // handleEvent runs only for handlers that accept the event; the first one that returns
            // true stops the loop.
            if (handler.acceptsEvent(event) && handler.handleEvent(event)) {
                return;
            }
        }
    }
}
