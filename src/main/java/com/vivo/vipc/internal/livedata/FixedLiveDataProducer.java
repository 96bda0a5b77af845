/*
 * Wraps a producer so that produceInternal always hands back the one InternalLiveData given to the
 * constructor, ignoring the context, cmd and param passed in by callers.
 */
package com.vivo.vipc.internal.livedata;

import android.content.ContentValues;
import android.content.Context;

import com.vivo.vipc.livedata.LiveDataProducer;

/**
 * 始终返回构造时传入的 livedata。
 */

public class FixedLiveDataProducer extends DelegatingLiveDataProducer {

    public InternalLiveData data;
    public FixedLiveDataProducer(LiveDataProducer producer,InternalLiveData livedata) {
        super(producer);
        this.data = livedata;
    }

    @Override
    public InternalLiveData produceInternal(Context context, int cmd, ContentValues param) {
        return  data ;
    }
}
