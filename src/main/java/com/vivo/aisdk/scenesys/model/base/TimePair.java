package com.vivo.aisdk.scenesys.model.base;

/** A time of day as hour (0..23) and minute; -1 marks a part the service did not give. */
public class TimePair {
    private final int hour;
    private final int minute;

    public TimePair(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public String toString() {
        // Minutes are not zero-padded, so 9:05 prints as 9:5 and a missing part prints as -1.
        return "TimePair{" + hour + ":" + minute + "}";
    }
}
