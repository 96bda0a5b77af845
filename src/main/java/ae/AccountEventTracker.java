/*
 * Tracks account sign-in and sign-out and reports each as a single analytics event through the
 * tracker. onAccountBegin encrypts the id and stores it with the type in AccountStore, and
 * onAccountEnd later reads, decrypts and clears that record, so a begin must come before its
 * matching end. Both methods are synchronized on the tracker instance, so they don't interleave on
 * that store. reportEvent builds the parameter map and hands a SingleEvent to TrackerImpl.
 */
package ae;

import android.text.TextUtils;
import android.util.Base64;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;

import worker.ReportPayload;
import hc.AccountData.AccountStore;
import crypto.EncryptUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public final class AccountEventTracker {
    public static final String TAG = RuleUtil.genTag(AccountEventTracker.class);

    public AccountEventTracker() {}

    public static AccountEventTracker getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * The static field is created when this holder class is first used, which gives lazy creation
     * of the shared instance.
     */
    public static class SingletonHolder {
        public static final AccountEventTracker INSTANCE = new AccountEventTracker();

        public static AccountEventTracker getInstance() {
            return INSTANCE;
        }
    }

    public synchronized void onAccountEnd(long timeMillis) {
        int type = AccountStore.getType();
        // A stored type of zero or less means no sign-in is recorded, so there is nothing to end.
        if (type <= 0) {
            LogUtil.e(TAG, "AccountEvent end: ignore caused by got type is " + type);
            return;
        }

        String origin = AccountStore.getId();
        if (TextUtils.isEmpty(origin)) {
            LogUtil.e(TAG, "AccountEvent end: ignore caused by got id is empty");
            return;
        }

        String uuid = AccountStore.getUuid();
        // The stored id is decrypted with the stored uuid; the key branch of onAccountBegin stores
        // no uuid of its own.
        String originId = EncryptUtil.decrypt(origin, uuid);
        if (TextUtils.isEmpty(originId)) {
            LogUtil.e(TAG, "AccountEvent end: ignore caused id decrypt fail");
        } else {
            reportEvent(originId, type, false, timeMillis);
        }
        // Clearing runs even when decryption fails, so a bad record can't keep onAccountBegin
        // refusing new sign-ins.
        AccountStore.clear();
    }

    public synchronized void onAccountBegin(String id, int type, long timeMillis) {
        if (id == null || type <= 0 || timeMillis <= 0) {
            LogUtil.e(TAG, "AccountEvent begin invalid params");
            return;
        }
        String gotId = AccountStore.getId();
        int gotType = AccountStore.getType();
        // A stored id together with a nonzero type means a sign-in is still open; further begins
        // are dropped until onAccountEnd clears it.
        if (!TextUtils.isEmpty(gotId) && gotType != 0) {
            LogUtil.w(TAG, StringUtil.concat("AccountEvent has signed in [id:", gotId, ", type:",
                    Integer.valueOf(gotType), "]"));
            return;
        }
        ReportPayload payload = EncryptUtil.encrypt(id);
        if (payload == null) {
            LogUtil.e(TAG, "encrypted Id error, discard");
            return;
        }
        // Without a ready key, store the encrypted id and its key as Base64
        if (TextUtils.isEmpty(payload.getKey())) {
            try {
                AccountStore.setId(Base64.encodeToString(payload.getPayload(), Base64.DEFAULT));
                AccountStore.setType(type);
                AccountStore.setUuid(Base64.encodeToString(payload.getExtraPayload(), Base64.DEFAULT));
            } catch (Exception ex) {
                LogUtil.e(TAG, " base error", ex);
                // On failure the raw bytes go to the error reporter as UTF-8 strings with code
                // "2", and the sign-in event is still reported below.
                EncryptUtil.reportError("2", new String(payload.getPayload(), StandardCharsets.UTF_8),
                        new String(payload.getExtraPayload(), StandardCharsets.UTF_8));
            }
        } else {
            AccountStore.setId(payload.getKey());
            AccountStore.setType(type);
        }
        // The event carries the plain id passed in, not the encrypted form stored above.
        reportEvent(id, type, true, timeMillis);
    }

    public final void reportEvent(String originId, int type, boolean signIn, long timeMillis) {
        String appId = TrackerConfigImpl.getInstance().getModuleId();
        String accountEventId = CommonEventUtil.getAccountEventId(appId);
        // Capacity 4 fits the fixed keys: v is always "1", in is "1" for sign-in and "0" for
        // sign-out, and tp is the type as text, so a sign-out of type 3 sends in=0, tp=3.
        HashMap<String, String> params = new HashMap<>(4);
        params.put("v", "1");
        params.put("id", originId);
        params.put("in", signIn ? "1" : "0");
        params.put("tp", String.valueOf(type));
        SingleEvent event = new SingleEvent(appId, accountEventId, timeMillis, 0L, params);
        TrackerImpl.getInstance().onSingleEvent(event);
    }
}
