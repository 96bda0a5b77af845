/*
 * Receives keyguard and screen events as a binder stub and relays them to the callback that
 * XSpaceManager currently holds. Each forwarding method fetches that callback again on every
 * event, so a callback set or cleared later takes effect at the next event. When no callback is
 * held, the event is logged and dropped. Shown and dismissed events are accepted but not
 * forwarded. A RemoteException from the receiving side is logged and swallowed, so a dead receiver
 * never propagates back to the caller.
 */
package app.fenvatec;

import android.os.RemoteException;

import keyguard.KeyguardStateChanged;

import log2.Logger;

/**
 * 将锁屏状态变化转发给虚空间回调的处理类。
 */
public class FenvaTecKeyguardStateChangedHelper extends KeyguardStateChanged.Stub {
    private static final String TAG = "FenvaTecKeyguardStateChangedHelper";
    /**
     * Created eagerly at class load; getInstance only returns this field, so there is no lazy
     * creation to race on.
     */
    public static volatile FenvaTecKeyguardStateChangedHelper instance = new FenvaTecKeyguardStateChangedHelper();

    public static FenvaTecKeyguardStateChangedHelper getInstance() {
        return instance;
    }

    @Override
    public void onKeyguardShown() {
    }

    @Override
    public void onKeyguardDismissed() {
    }

    @Override
    public void onUserPresent() {
        Logger.i2(TAG, "onKeyguardLocked begin");
        // Looked up per event rather than cached, so the target always follows whatever
        // XSpaceManager holds at this moment.
        KeyguardStateChanged fenvaTecStateChanged = XSpaceManager.getInstance().getKeyguardStateChanged();
        if (fenvaTecStateChanged == null) {
            Logger.e(TAG, "onKeyguardLocked error fenvaTecStateChanged=null");
            return;
        }

        try {
            fenvaTecStateChanged.onUserPresent();
        } catch (RemoteException e) {
            Logger.et(TAG, "onKeyguardLocked", e);
        }
    }

    @Override
    public void onScreenOn() {
        Logger.i2(TAG, "onKeyguardPreHide begin");
        KeyguardStateChanged fenvaTecStateChanged = XSpaceManager.getInstance().getKeyguardStateChanged();
        if (fenvaTecStateChanged == null) {
            Logger.e(TAG, "onKeyguardPreHide error fenvaTecStateChanged=null");
            return;
        }

        try {
            fenvaTecStateChanged.onScreenOn();
        } catch (RemoteException e) {
            Logger.et(TAG, "onKeyguardPreHide", e);
        }
    }

    /**
     * The name and value pair is passed through unchanged; no state names are filtered here.
     */
    @Override
    public void onStateChanged(String statName, int stateValue) {
        Logger.i2(TAG, "onExStateChanged begin stateName=" + statName + ",stateValue=" + stateValue);
        KeyguardStateChanged fenvaTecStateChanged = XSpaceManager.getInstance().getKeyguardStateChanged();
        if (fenvaTecStateChanged == null) {
            Logger.e(TAG, "onExStateChanged error fenvaTecStateChanged=null");
            return;
        }

        try {
            fenvaTecStateChanged.onStateChanged(statName, stateValue);
        } catch (RemoteException e) {
            Logger.et(TAG, "onExStateChanged", e);
        }
    }

    @Override
    public void onScreenOff() {
        Logger.i2(TAG, "onKeyguardDismiss begin");
        KeyguardStateChanged fenvaTecStateChanged = XSpaceManager.getInstance().getKeyguardStateChanged();
        if (fenvaTecStateChanged == null) {
            Logger.e(TAG, "onKeyguardDismiss error fenvaTecStateChanged=null");
            return;
        }

        try {
            fenvaTecStateChanged.onScreenOff();
        } catch (RemoteException e) {
            Logger.et(TAG, "onKeyguardDismiss", e);
        }
    }
}
