/*
 * Extends RemoteCallbackList with a side map from each callback's binder to an SpCookie, which
 * holds the owner string and the caller's cookie. The map caps each owner at MAX_CALLBACKS
 * registrations. spRegister checks the cap, stores the SpCookie and passes that same object to the
 * base register; getBroadcastCookie unwraps it, so broadcasters see the caller's original cookie.
 * Map entries leave through spUnregister or onCallbackDied. spUnregisterSystemState re-registers a
 * handle with fewer SystemStateRecords.
 */
package com.sp.sdk;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.text.TextUtils;

import com.sp.sdk.log.SdkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SpRemoteCallbackList<E extends IInterface> extends RemoteCallbackList<E> {

    /**
     * Keyed by binder, so registering the same binder again replaces its entry instead of adding
     * one; every access synchronizes on this map.
     */
    private HashMap<IBinder, SpCookie> mRegisterCounter = new HashMap<IBinder, SpCookie>();
    private final static int MAX_CALLBACKS = 5;

    private SpCookie checkThenIncrease(String owner, IBinder binder, Object cookie) {
        synchronized (mRegisterCounter) {
            int count = countForPackage(owner);
            SpCookie old = mRegisterCounter.get(binder);
            // An owner already at 5 entries is refused a new binder, or a binder held by another
            // owner. Re-registering one of its own binders still passes, because it only replaces.
            // Example: owner "a" with 5 binders: a sixth binder returns null; re-registering one
            // of the five keeps the count at 5.
            if (count >= MAX_CALLBACKS && (old == null || !old.owner.equals(owner)))
                return null;
            SpCookie sc = new SpCookie(owner, cookie);
            mRegisterCounter.put(binder, sc);
            return sc;
        }
    }

    /**
     * A linear scan over all entries; it is only called from inside checkThenIncrease's
     * synchronized block.
     */
    private int countForPackage(String owner) {
        int i = 0;
        Iterator<SpCookie> iter = mRegisterCounter.values().iterator();
        while (iter.hasNext()) {
            SpCookie sc = iter.next();
            if (sc.owner.equals(owner))
                i++;
        }
        return i;
    }

    private void decrease(IBinder binder) {
        synchronized (mRegisterCounter) {
            mRegisterCounter.remove(binder);
        }
    }

    public class SpCookie {
        String owner;
        Object cookie;
        public SpCookie(String owner, Object cookie) {
            this.owner = owner;
            this.cookie = cookie;
        }
    }

    @Override
    public Object getBroadcastCookie(int i) {
        Object o = super.getBroadcastCookie(i);
        if (o != null)
            return ((SpCookie) o).cookie;
        return null;
    }

    @Override
    public void onCallbackDied(E callback, Object cookie) {
        SdkLog.d("onCallbackDied " + ((cookie == null) ? "null" : ((SpCookie)cookie).owner));
        if (callback != null) {
            // The base list has already dropped the dead callback, so only the owner's count in
            // the side map needs releasing here.
            decrease(callback.asBinder());
        }
    }

    public boolean spRegister(String owner, E handle, Object cookieObj) {
        if (TextUtils.isEmpty(owner) || handle == null)
            return false;
        SpCookie sc = checkThenIncrease(owner, handle.asBinder(), cookieObj);
        if (sc == null) {
            SdkLog.e(owner + " register too many callbacks");
            return false;
        }
        // Base register replaces any earlier entry for the same binder, so this SpCookie becomes
        // the one broadcasts unwrap.
        return register(handle, sc);
    }

    public boolean spUnregister(E handle) {
        if (handle != null) {
            // Both the counting map and the base list entry are dropped.
            decrease(handle.asBinder());
            unregister(handle);
            return true;
        }
        return false;
    }

    /**
     *
     * @param list    要从原注册项中删除的SystemStateRecord
     */
    public boolean spUnregisterSystemState(E handle, List<SpSystemStateManager.SystemStateRecord> list) {
        // A null handle falls through to spUnregister and returns false; a null list with a handle
        // unregisters that handle entirely.
        if (handle != null && list != null) {
            dumpSpCookieTest();
            synchronized (mRegisterCounter) {
                SpCookie spCookie = mRegisterCounter.get(handle.asBinder());
                List<SpSystemStateManager.SystemStateRecord> originList = new ArrayList<SpSystemStateManager.SystemStateRecord>();
                if (spCookie != null) {
                    Object cookie = spCookie.cookie;
                    // A cookie that is not a List counts as empty, so the handle gets
                    // re-registered with an empty list.
                    if (cookie instanceof List) {
                        List<SpSystemStateManager.SystemStateRecord> cookieList = (List<SpSystemStateManager.SystemStateRecord>)cookie;
                        for (SpSystemStateManager.SystemStateRecord item : cookieList) {
                            originList.add(item);
                        }
                    }
                    // Removal uses SystemStateRecord equality. Example: stored [A, B, C] and list
                    // [B] re-registers the handle with [A, C].
                    originList.removeAll(list);
                    // The map lock is already held, and spRegister locks it again inside
                    // checkThenIncrease; Java monitors are reentrant, so this does not block. The
                    // cap passes because the binder already belongs to this owner.
                    return spRegister(spCookie.owner, handle, originList);
                }
                // A handle missing from the map is left untouched and reports false.
                return false;
            }
        }
        return spUnregister(handle);
    }

    /**
     * Logs every map entry numbered 1 to size, with its owner and cookie.
     */
    private void dumpSpCookieTest() {
        synchronized (mRegisterCounter) {
            int count = 1;
            int size = mRegisterCounter.size();
            Iterator inter = mRegisterCounter.keySet().iterator();
            IBinder b = null;
            while (inter.hasNext()) {
                b = (IBinder) inter.next();
                SdkLog.d(count + " in " + size + ", " + b + " : owner:" + mRegisterCounter.get(b).owner + " cookie:" + mRegisterCounter.get(b).cookie);
                count++;
            }
        }
    }

}
