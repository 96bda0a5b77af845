/*
 * Wraps another LiveDataProducer and forwards schema, version and view metadata to it. produce
 * looks up the layout path for the cmd and prepares that path through LiveDataManager. It then has
 * the delegate produce the data, stamps the path onto the result, and rejects NuwaJsonContent
 * results left without a layout path.
 */
package com.vivo.vipc.internal.livedata;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.livedata.LiveDataProducer;
import com.vivo.vipc.livedata.NuwaViewMeta;
import com.vivo.vipc.producer.api.NuwaJsonContent;

public class DelegatingLiveDataProducer extends LiveDataProducer {
    public LiveDataProducer delegate;

    public DelegatingLiveDataProducer(LiveDataProducer base) {
        delegate = base;
    }

    @Override
    public NuwaViewMeta getNuwaViewMeta(Context context, int cmd) {
        return delegate == null ? null : delegate.getNuwaViewMeta(context, cmd);
    }

    @Override
    public String getSchema() {
        return delegate.getSchema();
    }

    @Override
    public int getVersion() {
        return delegate.getVersion();
    }

    /**
     * Gives null for a null meta or a meta without a path; produce treats null and empty alike.
     */
    public final String layoutPathOf(NuwaViewMeta meta) {
        String nuwaPath = null;
        if (meta != null) {
            nuwaPath = meta.getNuwaLayoutPath();
        }
        return nuwaPath;
    }

    @Override
    public LiveData produce(Context context, int cmd, ContentValues values) {
        String tryNuwa = layoutPathOf(getNuwaViewMeta(context, cmd));
        if (!TextUtils.isEmpty(tryNuwa)) {
            // Preparation runs before the delegate produces anything, and only when the metadata
            // supplies a non-empty path.
            LiveDataManager.getInstance().prepareNuwaPath(context, tryNuwa, false);
        }

        InternalLiveData internalLiveData = produceInternal(context, cmd, values);
        if (internalLiveData != null) {
            if (!TextUtils.isEmpty(tryNuwa)) {
                // A path from metadata overrides any path the delegate set; an empty metadata path
                // keeps the delegate's own.
                internalLiveData.nuwaLayoutPath = tryNuwa;
            }

            if (internalLiveData.data instanceof NuwaJsonContent) {
                if (TextUtils.isEmpty(internalLiveData.nuwaLayoutPath)) {
                    throw new RuntimeException("must set nuwaLayoutPath if LiveData is NuwaJsonContent, cmd = " + cmd);

                }
            }
        }

        return internalLiveData;
    }

    public InternalLiveData produceInternal(Context context, int cmd, ContentValues values) {
        // The delegate's result must be an InternalLiveData or null; any other LiveData type
        // throws ClassCastException here.
        return (InternalLiveData) delegate.produce(context, cmd, values);
    }
}
