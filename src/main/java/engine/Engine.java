package engine;

import model.RequestInfo;

/**
 * Runs the requests of an assistant session.
 */
public interface Engine {

    /** Makes the request the session's current one and runs it off the caller's thread. */
    void start(RequestInfo request);

    /** Stops taking requests; requests already running finish. */
    void shutdown();
}
