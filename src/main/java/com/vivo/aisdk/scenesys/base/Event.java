/*
 * Base for events that a SceneEventObserver registers. Subclasses supply the event id and a JSON
 * data string. The pullUp flag is false unless set, and when it is true registerEvent also calls
 * registerPullUp for the event.
 */
package com.vivo.aisdk.scenesys.base;

public abstract class Event {

    protected boolean pullUp;

    public abstract int getEventId();

    public abstract String getDataJson();

    public Event() {

    }

    public Event(boolean pullUp) {
        this.pullUp = pullUp;
    }

    public boolean isPullUp() {
        return pullUp;
    }

    public void setPullUp(boolean pullUp) {
        this.pullUp = pullUp;
    }

    @Override
    public String toString() {
        return "Event{" +
                "" + getEventId() +
                ", " + getDataJson() +
                ", pullUp" + isPullUp() +
                '}';
    }
}
