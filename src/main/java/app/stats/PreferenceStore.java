/*
 * Contract for a store of named int and long values, along with a count and a timestamp.
 */
package app.stats;

public interface PreferenceStore {
    void setCount(int count);

    void putInt(String name, int value);

    long getLong(String name);

    long getTimeStamp();

    void setTimeStamp(long timeStamp);

    void putLong(String name, long value);
}
