/*
 * Base bound service that keeps a list of client callback interfaces and removes each one
 * automatically when the client's process dies. A client is registered by clientAttach, which also
 * links a death recipient to the client's binder. It is removed either by clientDetach or by that
 * recipient, and onDestroy removes all clients. mClients and mDeathRecipients are always changed
 * together under the mDeathRecipients lock.
 */
package com.vivo.aisdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

import com.vivo.aisdk.support.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AbsService<B extends IInterface> extends Service {
    private final Map<B, IBinder.DeathRecipient> mDeathRecipients
            = new HashMap<B, IBinder.DeathRecipient>();
    protected final List<B> mClients = new ArrayList<B>();

    /**
     * The client is added to mClients before the death link; if linkToDeath throws, the exception
     * is logged and the client stays listed with no recipient recorded.
     */
    public void clientAttach(final B resp) {
        if (resp == null) {
            return;
        }
        synchronized (mDeathRecipients) {
            mClients.add(resp);
        }

        try {
            IBinder.DeathRecipient recipient = new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    LogUtils.i("AbsService", "client died");
                    IBinder.DeathRecipient recipient;
                    synchronized (mDeathRecipients) {
                        mClients.remove(resp);
                        recipient = mDeathRecipients.remove(resp);
                    }
                    if (recipient != null) {
                        resp.asBinder().unlinkToDeath(recipient, 0);
                    }
                }
            };
            resp.asBinder().linkToDeath(recipient, 0);
            synchronized (mDeathRecipients) {
                mDeathRecipients.put(resp, recipient);
            }
        } catch (Exception e) {
            LogUtils.e("AbsService", "client onAttach error: " + e);
        }
    }

    /**
     * Passing null is harmless: the list remove simply finds nothing, and the method returns
     * before any binder call.
     */
    public void clientDetach(B client) {
        synchronized (mDeathRecipients) {
            mClients.remove(client);
        }
        if (client == null) {
            return;
        }

        IBinder.DeathRecipient deathRecipient;
        synchronized (mDeathRecipients) {
            deathRecipient = mDeathRecipients.remove(client);
        }
        if (deathRecipient != null) {
            client.asBinder().unlinkToDeath(deathRecipient, 0);
        }
    }

    public boolean isPermissionAllow() {
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Each entry is removed, but unlinkToDeath is called only for binders still alive; a failed
     * unlink is logged and the loop continues.
     */
    @Override
    public void onDestroy() {
        synchronized (mDeathRecipients) {
            Iterator<Map.Entry<B, IBinder.DeathRecipient>> iterator = mDeathRecipients.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<B, IBinder.DeathRecipient> entry = iterator.next();
                B client = entry.getKey(); IBinder.DeathRecipient deathRecipient = entry.getValue();
                if (client != null && deathRecipient != null) {
                    try {
                        if (client.asBinder().isBinderAlive()) {
                            client.asBinder().unlinkToDeath(deathRecipient, 0);
                        }
                    } catch (Exception e) {
                        LogUtils.e("AbsService", "on destroy error: " + e);
                    }
                }
                iterator.remove();
            }
            mClients.clear();
        }
        super.onDestroy();
    }
}
