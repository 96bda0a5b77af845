package com.vivo.vipc.livedata;

import android.content.ContentValues;

/** What LiveDataConsumer.fetchData asks of a producer: schema, command, parameters and timeout. */
public class FetchRequest {
    private final String schema;
    private final int cmd;
    private final ContentValues parmas;
    private final long fetchTimeout;

    /**
     * The ContentValues reference is kept as given, so later edits by the caller show through
     * getParmas.
     */
    public FetchRequest(String schema, int cmd, ContentValues parmas, long fetchTimeout) {
        this.schema = schema;
        this.cmd = cmd;
        this.parmas = parmas;
        this.fetchTimeout = fetchTimeout;
    }

    public String getSchema() {
        return schema;
    }

    public int getCmd() {
        return cmd;
    }

    public ContentValues getParmas() {
        return parmas;
    }

    public long getFetchTimeout() {
        return fetchTimeout;
    }
}
