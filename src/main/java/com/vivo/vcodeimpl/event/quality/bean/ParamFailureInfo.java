package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.vivo.vcodeimpl.event.quality.IIncrementation;

/**
 * Counts of event params dropped by the param check: code 0 params that the event config does not
 * list (extra), code 1 params of a wrong type.
 */
@Keep
public class ParamFailureInfo implements IIncrementation {
    /**
     * Declared first but counted by code 1; code 0 goes to mExtra.
     */
    private long mTypeErrorExtra;
    private long mExtra;

    @Override
    public boolean onIncrease(int type, long delta) {
        switch (type) {
            case 0:
                mExtra += delta;
                break;
            case 1:
                mTypeErrorExtra += delta;
                break;
            // Any code but 0 and 1 returns false and changes nothing.
            default:
                return false;
        }
        return true;
    }

    public long getTypeErrorExtra() {
        return mTypeErrorExtra;
    }

    public void setTypeErrorExtra(long typeErrorExtra) {
        mTypeErrorExtra = typeErrorExtra;
    }

    public long getExtra() {
        return mExtra;
    }

    public void setExtra(long extra) {
        mExtra = extra;
    }
}
