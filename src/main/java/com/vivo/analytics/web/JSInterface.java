package com.vivo.analytics.web;

/**
 * What a web page can call through the "reportCommand" JavaScript interface.
 */
public interface JSInterface {

    /**
     * Runs the named local command with its JSON parameters.
     */
    void invokeLocal(String function, String params);

    /**
     * Reports one event from the page.
     *
     * @return the result as JSON
     */
    String processEvent(String eventId, int apiLevel, boolean debug, boolean silent, String params);
}
