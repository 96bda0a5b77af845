package com.vivo.vcodeimpl.core;

/**
 * Decides when stored events are uploaded: on a periodic job, or after a module's delay.
 */
public interface UploadScheduler {

    /**
     * Starts the periodic report job.
     */
    void startReportJob();

    /**
     * Stops every job and delay and lets go of the listeners.
     */
    void release();

    /**
     * Schedules a delayed upload of the module's events.
     *
     * @param eventId the event that asked for it, or null
     * @param force replace a delay already pending for the module
     */
    void startDelay(String moduleId, String eventId, boolean force);

    void cancelDelay(String moduleId);
}
