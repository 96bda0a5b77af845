/*
 * Removes invalid cached TLS client sessions from an Android Conscrypt session context by
 * reflecting into its non-public classes. clearInvalidSessions resolves and caches the needed
 * members, gathers each session whose isValid returns false per host-and-port key, then removes
 * each one through the context's removeSession. Any lookup or call failure is logged as a warning
 * and stops the clear.
 */
package http;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSessionContext;

/**
 * 清理无效的 sslSession
 */
public class SslSessionCleaner {

    private static final String TAG = "ClientSessionContextWrap";
    public Class sessionContextClass;
    public Class sessionImplClass;
    public Class hostAndPortClass;
    public Class nativeSessionClass;

    public Method isValidMethod;
    public Field sessionsByHostAndPortField;
    public Method removeSessionMethod;
    /**
     * Working set keyed by host-and-port object, filled by collectInvalidSessions and emptied by
     * removeInvalidSessions.
     */
    public Map<Object, List<Object>> invalidSessions = new HashMap<>();

    public SSLSessionContext sessionContext;

    public SslSessionCleaner(SSLSessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    /**
     * Synchronized because both steps share the plain HashMap in invalidSessions, and concurrent
     * calls must not interleave on it.
     */
    public synchronized void clearInvalidSessions(){
        // If any reflective member is missing, nothing is read or removed.
        if (!initReflection()) {
            return;
        }
        try {
            collectInvalidSessions();
            removeInvalidSessions();
        } catch (Exception e) {
            LogUtil.w(TAG, "clearInvalidSslSession failed", e);
        }
    }

    /**
     * Each member is looked up only while still null, so after one full success later calls do no
     * lookups, and a partial failure keeps what was found and retries the rest next time.
     */
    public final boolean initReflection() {
        try {
            if (null == sessionContextClass) {
                sessionContextClass = Class.forName("com.android.org.conscrypt.ClientSessionContext");
            }
            if (null == sessionImplClass) {
                sessionImplClass = Class.forName("com.android.org.conscrypt.NativeSslSession$Impl");
            }
            if (null == hostAndPortClass) {
                hostAndPortClass = Class.forName("com.android.org.conscrypt.ClientSessionContext$HostAndPort");
            }
            if (null == nativeSessionClass) {
                nativeSessionClass = Class.forName("com.android.org.conscrypt.NativeSslSession");
            }
            if (null == sessionsByHostAndPortField) {
                sessionsByHostAndPortField = sessionContextClass.getDeclaredField("sessionsByHostAndPort");
                sessionsByHostAndPortField.setAccessible(true);
            }
            if (null == isValidMethod) {
                isValidMethod = sessionImplClass.getDeclaredMethod("isValid");
                isValidMethod.setAccessible(true);
            }
            if (null == removeSessionMethod) {
                removeSessionMethod = sessionContextClass.getDeclaredMethod("removeSession", hostAndPortClass, nativeSessionClass);
                removeSessionMethod.setAccessible(true);
            }
            return true;
        } catch (Exception e) {
            LogUtil.w(TAG, "can't find class or method or field", e);
            return false;
        }
    }

    public final void collectInvalidSessions() throws Exception {
        Map<Object, List<Object>> sessions = (Map<Object, List<Object>>) sessionsByHostAndPortField.get(sessionContext);
        for (Map.Entry<Object, List<Object>> entry : sessions.entrySet()) {
            Object hostAndPort = entry.getKey();
            // Every host key gets a list even when it has no invalid sessions; such empty lists
            // just do nothing in the removal loop.
            List<Object> invalidSessionList = invalidSessions.get(entry.getKey());
            if (null == invalidSessionList) {
                invalidSessionList = new ArrayList<>();
                invalidSessions.put(hostAndPort, invalidSessionList);
            }
            List<Object> sessionList = entry.getValue();
            for (Object session : sessionList) {
                // The reflective result is unboxed, so a null or non-boolean return throws and
                // ends the collection.
                if (!(boolean) isValidMethod.invoke(session)) {
                    invalidSessionList.add(session);
                }
            }
            LogUtil.i(TAG, String.format("all SslSession size = %d invalid SslSession size = %d", sessionList.size(), invalidSessionList.size()));
        }
    }

    /**
     * Removal runs after the scan finishes, keeping removeSession calls out of the loop over the
     * context's own map.
     */
    public final void removeInvalidSessions() throws Exception {

        if (!invalidSessions.isEmpty()) {
            for (Map.Entry<Object, List<Object>> entry : invalidSessions.entrySet()) {
                Object hostAndPort = entry.getKey();
                for (Object session : entry.getValue()) {
                    removeSessionMethod.invoke(sessionContext, hostAndPort, session);
                    LogUtil.i(TAG, "removeInvalidSslSession");
                }
            }
        }
        // Reached only if every removal call succeeded, so the next run starts from an empty
        // working set.
        invalidSessions.clear();
    }

}
