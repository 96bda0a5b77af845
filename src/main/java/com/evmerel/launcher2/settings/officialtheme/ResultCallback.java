/*
 * A generic callback that delivers either a result of type T or a failure that carries no details.
 */
package com.evmerel.launcher2.settings.officialtheme;

public interface ResultCallback<T> {
    void onResponse(T t);
    void onFailure();
}
