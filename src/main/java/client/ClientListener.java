package client;

import com.vivo.assistant.baseapp.entity.ResponseDTO;

/**
 * Receives the responses the assistant service sends back to a client started through
 * ClientLifecycle.
 */
public interface ClientListener {
    void onResponse(ResponseDTO response);
}
