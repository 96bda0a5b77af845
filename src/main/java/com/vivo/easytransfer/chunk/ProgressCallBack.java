package com.vivo.easytransfer.chunk;

/**
 * Progress of a backup or restore: started (with its type), counts and sizes done out of the
 * total, and finished (0 for success).
 */
public interface ProgressCallBack {
    void onStart(int type);

    /**
     * total comes before current in both progress calls.
     */
    void onProgressSize(long total, long current);

    void onProgressCount(long total, long current);

    void onFinish(int result);
}
