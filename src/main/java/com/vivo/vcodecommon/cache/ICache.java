package com.vivo.vcodecommon.cache;

/**
 * A persisted copy of one bean, kept so counters survive a process restart.
 *
 * @param <T> the bean type
 */
public interface ICache<T> {

    /**
     * @return the stored bean, or null when nothing readable is stored
     */
    T read();

    void write(T data);

    /**
     * Drops the stored copy.
     */
    void clear();
}
