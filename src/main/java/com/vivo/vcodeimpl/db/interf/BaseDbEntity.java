package com.vivo.vcodeimpl.db.interf;

import androidx.annotation.Keep;

/**
 * One stored event row: the database id, the module and event it belongs to, when it happened,
 * how long its upload may be delayed, its report id (rid) and the time-exception flag. Each kind
 * of entity names itself through getType.
 */
@Keep
public abstract class BaseDbEntity {
    protected long id;
    protected String moduleId;
    protected String eventId;
    /**
     * Compared with System.currentTimeMillis in the upload and expiry selections, so this is
     * wall-clock millis.
     */
    protected long eventTime;
    /**
     * The upload selection compares this with a difference of millis, so it is stored in millis.
     */
    protected int delayTime;
    protected String rid;
    /**
     * Stored in the te column; rows with te = 1 are never dropped as expired.
     */
    protected int timeExc;

    /**
     * @return the kind of entity, such as "trace" or "file"
     */
    public abstract String getType();

    /**
     * An entity is stored in the table of its module, so it needs a module id and an event id.
     *
     * @throws IllegalArgumentException when either is empty
     */
    public void checkValid() {
        // Null and empty count alike; the message names the entity kind through getType.
        if (moduleId == null || moduleId.length() == 0) {
            throw new IllegalArgumentException(getType() + " entity without module id");
        }
        if (eventId == null || eventId.length() == 0) {
            throw new IllegalArgumentException(getType() + " entity without event id");
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * @return the delay before upload in the event's config, 0 for immediate upload
     */
    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    /**
     * @return 1 when the event time was taken while the clock was found wrong, else 0
     */
    public int getTimeExc() {
        return timeExc;
    }

    public void setTimeExc(int timeExc) {
        this.timeExc = timeExc;
    }
}
