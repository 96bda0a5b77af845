package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.vivo.vcodeimpl.event.quality.IIncrementation;

/**
 * Counts of encryption failures; code 0 is a failed encryption.
 */
@Keep
public class CryptFailureInfo implements IIncrementation {
    private long mFailEnc;

    @Override
    public boolean onIncrease(int type, long delta) {
        // Only code 0 is known. Any other code returns false and leaves the count unchanged, so
        // callers can detect a wrong code.
        switch (type) {
            case 0:
                mFailEnc += delta;
                break;
            default:
                return false;
        }
        return true;
    }

    public long getFailEnc() {
        return mFailEnc;
    }

    public void setFailEnc(long failEnc) {
        mFailEnc = failEnc;
    }
}
