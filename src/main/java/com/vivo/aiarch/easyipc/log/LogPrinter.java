/*
 * Sends log messages to VLog at the matching level, adding an exception's stack trace and
 * splitting long text. println merges the message and the trace. logChunked cuts the result into
 * 4000-character pieces, and logByPriority maps each piece to a VLog call.
 */
package com.vivo.aiarch.easyipc.log;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.PrintWriter;
import java.io.StringWriter;

import vivo.util.VLog;

/**
 * 处理日志的实现类
 */
public class LogPrinter implements Logger{
    /**
     * Vivo log单条日志的最大长度，为4000
     */
    private static final int MAX_CHUNK_LENGTH = 4000;

    /**
     * Priorities outside the Log constants fall back to verbose.
     */
    private void logByPriority(int priority, @NonNull String tag, @NonNull String message){
        switch (priority){
            case Log.VERBOSE :
                VLog.v(tag, message);
                break;
            case Log.DEBUG :
                VLog.d(tag, message);
                break;
            case Log.INFO :
                VLog.i(tag, message);
                break;
            case Log.WARN :
                VLog.w(tag, message);
                break;
            case Log.ERROR :
                VLog.e(tag, message);
                break;
            case Log.ASSERT :
                VLog.wtf(tag, message);
                break;
            default:
                VLog.v(tag, message);
                break;
        }
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        // An empty message counts as absent, so nothing is logged when both message and throwable
        // are missing; with only a throwable, its trace becomes the whole message.
        if(msg != null && msg.length() == 0){
            msg = null;
        }

        if(msg == null){
            if(tr == null){
                return;
            }
            msg = stackTraceToString(tr);
        } else {
            if(tr != null){
                msg += "\n" + stackTraceToString(tr);
            }
        }
        logChunked(priority, tag, msg);
    }

    /**
     * 获取异常栈的字符串
     * @param t 异常
     * @return 异常栈对应的字符串
     */
    private String stackTraceToString(Throwable t) {
        // The StringWriter collects what printStackTrace prints, causes included; the flush
        // ensures all of it is in the buffer before it is read.
        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * 切分较长的日志字符串，并进行输出
     * @param priority  日志级别
     * @param tag       日志的标签
     * @param msg       日志的消息
     */
    private void logChunked(int priority, String tag, String msg) {
        int length = msg.length();
        // Full pieces come first, then the remainder: 9000 characters give two pieces of 4000 and
        // a last one of 1000, while an exact multiple such as 8000 ends with an empty last call.
        int chunkCount = length / MAX_CHUNK_LENGTH;//需要的chunk数

        if (chunkCount > 0) {
            int i = 0;
            int monitor=0;
            while (i < chunkCount) {
                int monitorStart = monitor;
                monitor+=MAX_CHUNK_LENGTH;
                String msgChunk = msg.substring(monitorStart, monitor);
                logByPriority(priority, tag, msgChunk);
                i++;
            }
            logByPriority(priority, tag, msg.substring(monitor));
        } else {
            logByPriority(priority, tag, msg);
        }
    }
}
