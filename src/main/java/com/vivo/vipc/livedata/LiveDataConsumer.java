/*
 * Gives a consumer process one handle on a single target package. Each schema gets its own lazily
 * created LiveDataAdapterHub, which is registered with LiveDataManager once and cached for later
 * calls. Binding Nuwa adapters, change listeners, card updates and fetches all route through that
 * per-schema hub, and the schema-string fetch overloads use a fixed 5000 timeout. dispose clears
 * the map, context and manager under the object lock and then disposes every cached hub. After
 * that, any schema lookup throws NullPointerException, so no call may follow dispose.
 */
package com.vivo.vipc.livedata;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.vipc.consumer.api.ConsumerManager;
import com.vivo.vipc.internal.livedata.LiveDataAdapterHub;
import com.vivo.vipc.internal.livedata.LiveDataManager;

import java.util.HashMap;
import java.util.Iterator;

import util2.VipcLog;

/**
 * 该类是跨进程通信的客户端，在消费者端使用，用来从生产者端获取数据。
 * 通过{@link #create(Context, String)} 获取该类的一个实例。
 */
public final class LiveDataConsumer {
    private static final String TAG = "LiveDataConsumer";
    private ConsumerManager manager;

    /**
     * Maps each schema to its hub. dispose sets this field to null, and getSchemaLiveDataConsumer
     * checks for that as one sign of disposal.
     */
    private HashMap<String, LiveDataAdapterHub> schemeConsuerrMap = new HashMap<> ();

    private final String mTargetPkgName;
    private Context mContext;

    private LiveDataConsumer(Context context, ConsumerManager adapter, String targetPkgName) {
        this.mTargetPkgName = targetPkgName;
        this.manager = adapter;
        this.mContext = context;
    }

    /*****
     * Notice : app Context object
     */
    public static LiveDataConsumer create(Context context, String targetPkgName) {
        ConsumerManager consumerManager = ConsumerManager.getInstance(context);// check null;
        // A null manager or a null context ends in a bare NullPointerException. A null or empty
        // package name ends in a RuntimeException.
        if (consumerManager == null || context == null) {
            throw new NullPointerException();
        }
        if (TextUtils.isEmpty(targetPkgName)) {
            throw new RuntimeException("targetPkgName is empty!" );
        }
        return new LiveDataConsumer(context, consumerManager, targetPkgName);
    }



    private LiveDataAdapterHub getSchemaLiveDataConsumer(String schema) {
        // The field is read into a local before locking. If dispose runs after this read but
        // before the lock is taken, the mContext check inside the lock still catches it.
        HashMap<String, LiveDataAdapterHub> map = schemeConsuerrMap;
        if (map == null) {
            throw new NullPointerException("may be LiveDataConsumer is dispose!!!");
        }
        synchronized (this) {
            if(mContext == null) {
                throw new NullPointerException(" LiveDataConsumer is dispose!!!");
            }
            LiveDataAdapterHub consumer = map.get(schema);
            // The first use of a schema creates its hub and registers it with LiveDataManager.
            // Later calls reuse that hub, so each schema is registered once per consumer until
            // dispose.
            if (consumer == null) {
                VipcLog.debug(TAG, "create SchemaLiveDataConsumer()");
                consumer = new LiveDataAdapterHub(schema, mContext, mTargetPkgName);
                LiveDataManager.getInstance().addListener(mContext, consumer);
                map.put(schema, consumer);
            }
            return consumer;
        }
    }

    /**
     * 加载Nuwa卡片
     *
     * @param schema         NuwaCard标识唯一标识符
     * @param cmd 数据命令号
     * @param adapter      NuwaCard数据适配器{@link NuwaAdapter}
     */
    public void bindNuwaAdpater(String schema, int cmd, NuwaAdapter adapter) {
        // setCmd overwrites any earlier value, so an adapter bound twice accepts only the cmd from
        // its latest bind.
        adapter.setCmd(cmd);
        this.getSchemaLiveDataConsumer(schema).addAdapter(adapter);
    }

    /*****
     * 解绑Nuwa卡片
     *
     * @param schema       NuwaCard标识唯一标识符
     * @param adapter NuwaCard数据适配器
     * @see  #fetchData(FetchRequest, LiveData.GetListener)
     */
    public void unbindNuwaAdapter(String schema, NuwaAdapter adapter) {
        // The lookup always creates a hub on a miss, so unbinding from a schema never used before
        // still creates and registers a hub for it.
        this.getSchemaLiveDataConsumer(schema).removeAdapter(adapter);
    }

    /**
     * 更新Nuwa卡片
     *
     * @param schema NuwaCard标识唯一标识符
     */
    public void updateNuwaCard(String schema, int cmd) {
        this.getSchemaLiveDataConsumer(schema).fetchLiveData(cmd);
    }

    /**
     * 更新Nuwa卡片
     *
     * @param schema NuwaCard标识唯一标识符
     */
    public void updateNuwaCard(String schema, int cmd, ContentValues contentValues) {
        this.getSchemaLiveDataConsumer(schema).fetchLiveDataWithValues(cmd, contentValues);
    }

    /**
     * 更新LiveData数据
     *  @param schema       数据唯一标识符
     * @param cmd 数据命令号
     * @param paramValues      业务拓展字段 ,用来传递producer挂载的transfer需要的参数
     * @param getListener  {@link LiveData.GetListener}
     *  @see {@link #updateNuwaCard(String, int)}.
     */
    public void fetchData(String schema, int cmd, ContentValues paramValues, LiveData.GetListener getListener) {
        // The timeout is fixed at 5000 here. The FetchRequest overload lets the caller choose
        // another value.
        this.getSchemaLiveDataConsumer(schema).fetchLiveData(cmd, paramValues, 5000, getListener);
    }

    /**
     * 更新LiveData数据
     *
     * @param schema       NuwaCard标识唯一标识符
     *  @param cmd 数据命令号
     * @param getListener {@link LiveData.GetListener}
     *  @see {@link #updateNuwaCard(String,  int)}}.
     */
    public void fetchData(String schema, int cmd, LiveData.GetListener getListener) {
        this.getSchemaLiveDataConsumer(schema).fetchLiveData(cmd, null, 5000, getListener);
    }

    /**
     * 更新Nuwa卡片/更新LiveData数据
     *
     * @param request  查询信息的封装类 {@link FetchRequest}
     * @param listener {@link LiveData.GetListener}
     * @see #fetchData(String, int, LiveData.GetListener)
     * @see #fetchData(String, int, ContentValues, LiveData.GetListener)
     * @see #updateNuwaCard(String, int)
     */
    public void fetchData(FetchRequest request, LiveData.GetListener listener) {
        // Unlike the schema-string overloads, this one checks its input. An empty schema throws,
        // and so does a timeout below 1 (for example 0), in both cases before any hub is created.
        if (TextUtils.isEmpty(request.getSchema())) {
            throw new RuntimeException("fetch schema not allow empty." );
        }
        if (request.getFetchTimeout() < 1) {
            throw new RuntimeException("fetch timeout must be > 0");
        }
        getSchemaLiveDataConsumer(request.getSchema()).fetchLiveData(request.getCmd(), request.getParmas(), request.getFetchTimeout(), listener);
    }

    /**
     * 添加常用数据监听器
     *
     * @param schema         数据唯一标识符
     * @param changedListener {@link LiveData.ChangedListener}
     */
    public void addChangeListener(String schema, LiveData.ChangedListener changedListener) {
        this.getSchemaLiveDataConsumer(schema).addChangedListener(changedListener);
    }

    /**
     * 移除常用数据监听器
     *
     * @param schema         数据唯一标识符
     * @param changedListener {@link LiveData.ChangedListener}
     */
    public void removeChangeListener(String schema, LiveData.ChangedListener changedListener) {
        this.getSchemaLiveDataConsumer(schema).removeChangedListener(changedListener);
    }


    /**
     * 释放所有的LiveDataRecevier
     */
    public void dispose() {
        // The map is captured before the lock so the hubs can be disposed after the fields are
        // cleared, outside the synchronized block. A second dispose finds a null field and
        // disposes nothing more.
        final HashMap<String, LiveDataAdapterHub> map = schemeConsuerrMap;
        synchronized(this) {
            schemeConsuerrMap = null;
            mContext = null;
            manager = null;
        }
        if(map != null) {
            Iterator<LiveDataAdapterHub> stringLiveDataConsumerIterator = map.values().iterator();
            while (stringLiveDataConsumerIterator.hasNext()) {
                LiveDataAdapterHub consumer = stringLiveDataConsumerIterator.next();
                consumer.dispose();
            }
            map.clear();
        }
    }


}
