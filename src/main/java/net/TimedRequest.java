package net;

/**
 * A network request as the request timer sees it: whether it runs under a time limit, and its
 * configuration, whose id keys the timer's task.
 */
public interface TimedRequest {

    /**
     * Whether the request is timed, i.e. a timeout task is scheduled for it.
     */
    boolean isTimed();

    Config getConfig();

    interface Config {
        /**
         * The request id; ids of zero or below are never scheduled.
         */
        int getId();
    }
}
