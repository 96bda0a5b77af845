/*
 * Contract for updating and setting switches by key, with a separate flush call.
 */
package app.stats;

public interface SwitchStateSink {
     void updateSwitch(String key, boolean updateTime);
     void setSwitch(String key, boolean updateCount);
     void flush();
}
