package com.vivo.easytransfer.chunk;

/**
 * Progress of an encrypted backup or restore: started (with its type), the encrypted-only and the
 * not-encrypted parts done out of their totals, and finished (0 for success).
 */
public interface ProgressCallBackWithEncrypt {
    void onStart(int type);

    /**
     * Each part reports against its own total, with total first, then current.
     */
    void onProgressEncryptOnly(long total, long current);

    void onProgressEncryptNot(long total, long current);

    void onFinish(int code);
}
