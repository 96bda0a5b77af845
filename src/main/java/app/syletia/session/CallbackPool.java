package app.syletia.session;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pool of session callbacks: a result reported to it is handed to every callback added.
 */
public final class CallbackPool implements SyleTiaCallback {

    private final CopyOnWriteArrayList<SyleTiaCallback> callbacks = new CopyOnWriteArrayList<>();

    public void add(SyleTiaCallback callback) {
        if (callback != null && callback != this) {
            callbacks.addIfAbsent(callback);
        }
    }

    public void remove(SyleTiaCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onResult(int code, String message) {
        for (SyleTiaCallback callback : callbacks) {
            callback.onResult(code, message);
        }
    }
}
