package com.vivo.aiarch.easyipc;

/**
 * Makes the object that serves an interface registered with {@link EasyIpc#register(Class, IObjectFactory)}.
 */
public interface IObjectFactory<T> {

    /**
     * Called for the object that serves calls to the registered interface.
     */
    T newInstance();
}
