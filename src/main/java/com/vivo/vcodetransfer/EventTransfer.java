/*
 * Client-side facade that checks event arguments and forwards them over Binder to a system service
 * registered as "vcode". One lazily created instance comes from getInstance. Most send methods
 * validate ids and payload first, throwing IllegalArgumentException on bad input, and then look
 * the service up afresh through getService. If the service is absent or the remote call fails, the
 * event is dropped and at most logged, so callers never see a RemoteException.
 */
package com.vivo.vcodetransfer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Map;

import vivo.util.VLog;

public class EventTransfer {
    private static final String ASM_NAME_SEPARATOR = "-";
    /**
     * Largest payload dataEvent accepts; anything bigger is rejected before the service is
     * contacted.
     */
    private static final int ASM_SIZE_MAX = 524288;
    /**
     * Payloads up to this size use the plain dataEvent transaction, and larger ones switch to the
     * shared-memory variant.
     */
    private static final int ASM_SIZE_MIN = 131072;
    private static final int EVENT_ID_LEN_MAX = 64;
    private static final int ID_LEN_MIN = 2;
    private static final int MODULE_ID_LEN_MAX = 10;
    private static final String SERVICE_MANAGER = "android.os.ServiceManager";
    private static final String TAG = "VCode/EventTransfer";

    /**
     * Initialization-on-demand holder: the JVM builds INSTANCE once, thread-safely, when
     * getInstance first touches this class.
     */
    public static class Holder {
        private static final EventTransfer INSTANCE = new EventTransfer();

        private Holder() {
        }
    }

    /**
     * Ids must be non-null, with 2 to 10 characters for moduleId and 2 to 64 for eventId,
     * inclusive. For example, a one-character or eleven-character moduleId throws.
     */
    private void checkId(String moduleId, String eventId) throws IllegalArgumentException {
        if (moduleId == null) {
            throw new IllegalArgumentException("moduleId is null");
        } else if (eventId == null) {
            throw new IllegalArgumentException("eventId is null");
        } else if (moduleId.length() > 10 || moduleId.length() < 2) {
            throw new IllegalArgumentException("moduleId length illegal");
        } else if (eventId.length() > 64 || eventId.length() < 2) {
            throw new IllegalArgumentException("eventId length illegal");
        }
    }

    /**
     * Rejects null and empty maps, so a map with a single entry passes.
     */
    private void checkMap(Map map) throws IllegalArgumentException {
        if (map == null) {
            throw new IllegalArgumentException("map is null");
        } else if (map.size() < 1) {
            throw new IllegalArgumentException("map length illegal");
        }
    }

    public static EventTransfer getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Nothing is cached, so each call reflects into the hidden ServiceManager.checkService and a
     * re-registered service is found next time. Returns null when the service is not registered or
     * reflection fails, and callers treat null as dropping the event.
     */
    private IEventTransfer getService() {
        try {
            IBinder binder = (IBinder) Class.forName("android.os.ServiceManager").getDeclaredMethod("checkService", new Class[]{String.class}).invoke(null, new Object[]{"vcode"});
            if (binder != null) {
                return EventTransferNative.asInterface(binder);
            }
        } catch (Exception e) {
            VLog.e(TAG, "vcodenot found, maybe crash or upgrading");
        }
        return null;
    }

    public void dataEvent(String moduleId, String eventId, String paramName, byte[] data, int dataSize) throws IllegalArgumentException {
        checkId(moduleId, eventId);
        // data.length must equal dataSize and lie in 1..ASM_SIZE_MAX, so a 600000-byte array is
        // rejected while 200000 bytes pass.
        if (paramName == null || dataSize <= 0 || dataSize > ASM_SIZE_MAX || data == null || data.length != dataSize) {
            throw new IllegalArgumentException("illegal parameters");
        }
        IEventTransfer service = getService();
        if (service != null) {
            try {
                // Example: 100000 bytes go through dataEvent, while 200000 bytes exceed 131072 and
                // take dataEventAShMem.
                if (dataSize <= ASM_SIZE_MIN) {
                    service.dataEvent(moduleId, eventId, paramName, data, dataSize);
                } else {
                    service.dataEventAShMem(moduleId, eventId, paramName, data, dataSize);
                }
            } catch (RemoteException e) {
                VLog.e(TAG, "", e);
            }
        }
    }

    public void dispatchEvent(String path, String descriptor, Map valueMap) throws IllegalArgumentException {
        checkId(path, descriptor);
        checkMap(valueMap);
        IEventTransfer service = getService();
        if (service != null) {
            try {
                service.dispatchEvent(path, descriptor, valueMap);
            } catch (RemoteException e) {
                VLog.e(TAG, "", e);
            }
        }
    }

    /**
     * Returns def unchanged without contacting the service.
     */
    public boolean isEventEnabled(String moduleId, String caseId, boolean def) throws IllegalArgumentException {
        return def;
    }

    public void simpleEvent(String path, String descriptor, String param) throws IllegalArgumentException {
        checkId(path, descriptor);
        // TextUtils.isEmpty rejects both null and "".
        if (TextUtils.isEmpty(param)) {
            throw new IllegalArgumentException("params is a empty string");
        }
        IEventTransfer service = getService();
        if (service != null) {
            try {
                service.simpleEvent(path, descriptor, param);
            } catch (RemoteException e) {
                VLog.e(TAG, "", e);
            }
        }
    }

    public void singleEvent(String path, String descriptor, long currentTimestamp, long duration, Map valueMap) throws IllegalArgumentException {
        checkId(path, descriptor);
        checkMap(valueMap);
        IEventTransfer service = getService();
        if (service != null) {
            try {
                service.singleEvent(path, descriptor, currentTimestamp, duration, valueMap);
            } catch (RemoteException e) {
                VLog.e(TAG, "", e);
            }
        }
    }

    /**
     * No argument checks run here; the Bundle goes straight to the service.
     */
    public void traceActivityState(@NonNull Bundle activityInfo) {
        IEventTransfer service = getService();
        if (service != null) {
            try {
                service.traceActivityState(activityInfo);
            } catch (RemoteException e) {
                VLog.e(TAG, "", e);
            }
        }
    }

    public void traceEvent(String moduleId, String type, Map paramMap1, Map paramMap2) throws IllegalArgumentException {
        checkId(moduleId, type);
        // Only paramMap2 is validated, and paramMap1 is passed through as given.
        checkMap(paramMap2);
        IEventTransfer service = getService();
        if (service != null) {
            try {
                service.traceEvent(moduleId, type, paramMap1, paramMap2);
            } catch (RemoteException e) {
                VLog.e(TAG, "", e);
            }
        }
    }

    private EventTransfer() {
    }
}
