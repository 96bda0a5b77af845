package com.vivo.aiarch.easyipc.log;

/** Where EasyIpcLog writes a line: priority as in android.util.Log, tag, message, optional throwable. */
public interface Logger {
    /**
     * msg is null when only a throwable is logged; tr is null when there is none.
     */
    void println(int priority, String tag, String msg, Throwable tr);
}
