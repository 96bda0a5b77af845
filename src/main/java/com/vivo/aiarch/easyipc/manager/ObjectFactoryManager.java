package com.vivo.aiarch.easyipc.manager;

import androidx.annotation.NonNull;

import com.vivo.aiarch.easyipc.IObjectFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The objects this process serves to other processes. A class is registered under itself and under
 * every interface it implements, so a client that asks for the interface finds it. A singleton
 * registration hands every client the same object.
 */
public class ObjectFactoryManager {

    private static final ObjectFactoryManager INSTANCE = new ObjectFactoryManager();

    /**
     * Guarded by this; every accessor is synchronized.
     */
    private final Map<Class<?>, Entry> mEntries = new HashMap<>();

    private static class Entry {
        final IObjectFactory<?> factory;
        final boolean singleton;
        Object instance;

        Entry(IObjectFactory<?> factory, boolean singleton) {
            this.factory = factory;
            this.singleton = singleton;
        }
    }

    public static ObjectFactoryManager getInstance() {
        return INSTANCE;
    }

    private ObjectFactoryManager() {
    }

    public synchronized <T> void register(@NonNull Class<T> clzType, @NonNull IObjectFactory<T> factory,
                                          boolean singleton) {
        // A single Entry is shared by the class and its interfaces, so a singleton is the same
        // object whichever key a client uses.
        Entry entry = new Entry(factory, singleton);
        mEntries.put(clzType, entry);
        // Only the interfaces the class declares directly, not those of its superclasses or
        // super-interfaces. A later registration of a shared interface replaces the earlier entry
        // for it.
        for (Class<?> itf : clzType.getInterfaces()) {
            mEntries.put(itf, entry);
        }
    }

    public synchronized boolean isRegistered(Class<?> clzType) {
        return mEntries.containsKey(clzType);
    }

    /**
     * The object that serves clzType, or null when nothing is registered for it.
     */
    public synchronized Object getObject(Class<?> clzType) {
        Entry entry = mEntries.get(clzType);
        if (entry == null) {
            return null;
        }
        if (!entry.singleton) {
            return entry.factory.newInstance();
        }
        // Created on the first getObject under the lock, so concurrent callers still get a single
        // instance.
        if (entry.instance == null) {
            entry.instance = entry.factory.newInstance();
        }
        return entry.instance;
    }
}
