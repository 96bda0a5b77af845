package com.vivo.aisdk.awareness.api;

import java.util.concurrent.Future;

/**
 * A request (6002) whose answer reaches its callback later, from the engine or from the timeout.
 * The task sending it is kept so that it can be cancelled when the request ends.
 */
public class AwarenessAsyncRequest extends AwarenessRequest {

    private Future<?> asyncTask;

    private AwarenessAsyncRequest(Builder builder) {
        super(builder);
    }

    public void setAsyncTask(Future<?> task) {
        asyncTask = task;
    }

    public Future<?> getAsyncTask() {
        return asyncTask;
    }

    /**
     * A request that ends by timeout stops its sending task if that is still running.
     */
    @Override
    public void end() {
        // Only a timed-out request cancels its task, and true interrupts the thread running it. A
        // request ending any other way leaves the task alone.
        if (isTimedOut() && asyncTask != null && !asyncTask.isDone()) {
            asyncTask.cancel(true);
        }
        // The task is cancelled before the base end runs.
        super.end();
    }

    public static class Builder extends AwarenessRequest.Builder<Builder> {
        public AwarenessAsyncRequest build() {
            return new AwarenessAsyncRequest(this);
        }
    }
}
