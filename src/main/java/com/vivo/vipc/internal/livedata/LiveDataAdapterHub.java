/*
 * Consumer-side hub that fans live data out to registered NuwaAdapter instances. The constructor
 * registers a ListenerForwarder as a listener. That forwarder routes both change notifications and
 * fetch results into notifyAdapters, which calls each adapter whose accept(cmd) is true. Fetches
 * started through fetchLiveData use the same forwarder, so their results reach the adapters the
 * same way as pushed changes.
 */
package com.vivo.vipc.internal.livedata;

import android.content.ContentValues;
import android.content.Context;

import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.livedata.NuwaAdapter;

import java.util.ArrayList;

public class LiveDataAdapterHub extends BaseLiveDataConsumer {
    public ArrayList<NuwaAdapter> adapters = new ArrayList<>();
    public ListenerForwarder listenerForwarder;

    public class ListenerForwarder implements LiveData.GetListener, LiveData.ChangedListener {

        @Override
        public void onChanged(int cmd, LiveData liveData) {
            dispatchChanged(LiveDataAdapterHub.this, cmd, liveData);
        }

        @Override
        public void onGet(boolean success, LiveData data) {
            // Dispatches whatever the success flag says, using the cmd carried by the returned
            // data.
            dispatchChanged(LiveDataAdapterHub.this, data.getCmd(), data);
        }
    }
    public static void dispatchChanged(LiveDataAdapterHub adapterHub, int cmd, LiveData liveData) {
        adapterHub.notifyAdapters(cmd, liveData);
    }


    public LiveDataAdapterHub(String schema, Context ctx, String packageName) {
        super(schema, ctx, packageName);
        listenerForwarder = new ListenerForwarder();
        addListener(listenerForwarder);
    }

    @Override
    public void dispose() {
        if (adapters != null) {
            //多线程有风险
            synchronized (adapters) {
                adapters.clear();
                adapters = null;
            }
        }
        removeListener(listenerForwarder);
        listenerForwarder = null;
        super.dispose();
    }

    public void addChangedListener(LiveData.ChangedListener l) {
        super.addListener(l);
    }

    public void removeChangedListener(LiveData.ChangedListener l) {
        super.removeListener(l);
    }

    public void addAdapter(NuwaAdapter adapter) {
        //多线程有风险
        synchronized (adapters) {
            // Duplicates, judged by equals, are ignored, so an adapter is called at most once per
            // notification.
            if (adapters.contains(adapter)) {
                return;
            }
            adapters.add(adapter);
        }
    }

    public void removeAdapter(NuwaAdapter adapter) {
        //多线程有风险
        synchronized (adapters) {
            adapters.remove(adapter);
        }
    }

    public final void notifyAdapters(int cmd, LiveData data) {
        NuwaAdapter[] nuwaAdapters;
        synchronized (adapters) {
            // Copies the list under the lock and calls the adapters outside it, so an adapter may
            // add or remove adapters from onChanged without disturbing the loop.
            nuwaAdapters = adapters.toArray(new NuwaAdapter[adapters.size()]);
        }
        if (nuwaAdapters != null) {
            for (NuwaAdapter adapter : nuwaAdapters) {
                if (adapter != null && adapter.accept(cmd)) {
                    adapter.onChanged(cmd, data);
                }
            }
        }
    }

    public void fetchLiveData(int cmd) {
        fetchLiveDataWithValues(cmd, null);
    }

    public void fetchLiveDataWithValues(int cmd, ContentValues values) {
        fetchLiveData(cmd, values,
                5000, listenerForwarder);
    }
}
