package com.vivo.aiarch.easyipc.manager;

import com.vivo.aiarch.easyipc.core.channel.IpcService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The proxies handed out by getService, by process, service class and remote object id. Only weak
 * references are held: a proxy its caller dropped goes away.
 */
public class ProxyRegistry {

    private static final ProxyRegistry INSTANCE = new ProxyRegistry();

    /**
     * Key "process/service class name", then remote object id, then a weak reference to the proxy.
     * Guarded by this.
     */
    private final Map<String, Map<Long, WeakReference<Object>>> mProxies = new HashMap<>();

    public static ProxyRegistry getInstance() {
        return INSTANCE;
    }

    private ProxyRegistry() {
    }

    private static String key(String processName, Class<? extends IpcService> serviceClz) {
        return processName + "/" + serviceClz.getName();
    }

    public synchronized void register(String processName, Class<? extends IpcService> serviceClz,
                                      Object proxy, long id) {
        Map<Long, WeakReference<Object>> map = mProxies.get(key(processName, serviceClz));
        if (map == null) {
            map = new HashMap<>();
            mProxies.put(key(processName, serviceClz), map);
        }
        // A second proxy with the same id replaces the first.
        map.put(id, new WeakReference<>(proxy));
        // Drops the entries whose proxies were collected.
        for (Iterator<WeakReference<Object>> it = map.values().iterator(); it.hasNext(); ) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
    }

    public synchronized Object get(String processName, Class<? extends IpcService> serviceClz, long id) {
        Map<Long, WeakReference<Object>> map = mProxies.get(key(processName, serviceClz));
        WeakReference<Object> ref = map == null ? null : map.get(id);
        // Null both when nothing was registered and when the proxy has been collected.
        return ref == null ? null : ref.get();
    }
}
