package client;

import com.vivo.assistant.baseapp.entity.ResponseDTO;

import listener.Listener;

/**
 * Receives the responses the assistant service sends back to a client started through
 * ClientLifecycle.
 */
public interface ClientListener extends Listener {
    /**
     * Called once for each response.
     */
    void onResponse(ResponseDTO response);
}
