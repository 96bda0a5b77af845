package killprocess;

import com.vivo.vcode.interf.IKillProcess;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered parts that the process is going away, so they can flush what they hold.
 * The notice is sent once, from a shutdown hook installed with the first registration.
 */
public class ProcessKillHandler {
    private static final ProcessKillHandler INSTANCE = new ProcessKillHandler();

    private final CopyOnWriteArrayList<IKillProcess> listeners = new CopyOnWriteArrayList<>();
    private boolean hookInstalled = false;

    public static ProcessKillHandler getInstance() {
        return INSTANCE;
    }

    public void register(IKillProcess listener) {
        if (listener == null) {
            return;
        }
        // addIfAbsent keeps a listener registered twice from being told twice.
        listeners.addIfAbsent(listener);
        // The flag is checked and set under the lock, so concurrent first registrations install
        // only one shutdown hook.
        synchronized (this) {
            if (!hookInstalled) {
                hookInstalled = true;
                Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        onKillProcess();
                    }
                }, "vcode-kill"));
            }
        }
    }

    /** Tells every registered part that the process is going away. */
    public void onKillProcess() {
        // The copy-on-write list is iterated as a snapshot, so a registration during the notice
        // neither throws nor joins this round.
        for (IKillProcess listener : listeners) {
            try {
                listener.onKillProcess();
            } catch (RuntimeException e) {
                // One failing listener does not keep the others from flushing.
            }
        }
    }
}
