/*
 * Builds one event as ContentValues and hands it to ExceptionPolicyManager on a shared background
 * thread. The constructor and setters check each argument; an invalid one is logged and its key
 * left out, and every setter returns the builder for chaining. setSubType must come before
 * setReason, because the reason is checked against the stored subtype. send() refuses events
 * lacking level, trouble or version, then lazily starts one HandlerThread shared by all builders
 * and queues a copy of the values to RecordHandler.
 */
package ffpm.event;

import android.content.ContentValues;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import vivo.app.epm.ExceptionPolicyManager;
import vivo.util.VLog;

public class FfpmEventBuilder {
    static final String TAG = "FFPM";
    public static volatile Handler handler;
    public static volatile HandlerThread thread;
    /**
     * Global switch read by send(); when false, otherwise valid events are dropped without any
     * log.
     */
    public static boolean enabled = true;
    public int eventId;
    public ContentValues values = new ContentValues();

    public FfpmEventBuilder(int eventId, String appVersion, int level, int trouble) {
        this.eventId = eventId;
        if (TextUtils.isEmpty(appVersion)) {
            VLog.e(TAG, "Error. Your app version should not be empty !");
        } else {
            values.put("version", appVersion);
        }

        // The accepted range is 1 to 5 inclusive; an out-of-range level leaves the key unset,
        // which later makes send() refuse the event.
        if (level >= 1 && level <= 5) {
            values.put("level", level);
        } else {
            VLog.e(TAG, "Error. Your level param should between 1 to 5!");
        }

        if (trouble >= 0 && trouble <= 1) {
            values.put("trouble", trouble);
        } else {
            VLog.e(TAG, "Error. Your trouble param value should be 0 or 1!");
        }

    }

    public FfpmEventBuilder setData(int index, String data) {
        if (index >= 1 && index <= 20) {
            // Keys run from data1 to data20, so setData(3, x) stores x under data3 and a second
            // call with index 3 overwrites it.
            values.put("data" + index, data);
        } else {
            VLog.e(TAG, "Invalid index. Your index should between 1 to 20.");
        }

        return this;
    }

    public FfpmEventBuilder setInfoKey(String infoKey) {
        if (TextUtils.isEmpty(infoKey)) {
            VLog.e(TAG, "Error. Your infokey param should not be empty !");
        } else {
            values.put("infokey", infoKey);
        }

        return this;
    }

    public FfpmEventBuilder setInfoValue(int infoValue) {
        values.put("infovalue", infoValue);
        return this;
    }

    public FfpmEventBuilder setReason(String reason) {
        if (!TextUtils.isEmpty(reason)) {
            String subType = values.getAsString("subtype");
            if (TextUtils.isEmpty(subType)) {
                VLog.e(TAG, "Error. You should call setSubType before calling setReason.");
            } else if (!reason.startsWith(subType + "_")) {
                VLog.e(TAG, "Error. Your reason is not starts with " + subType + "_.");
            } else if (reason.length() == subType.length() + 1) {
                VLog.e(TAG, "Error. The length of your reason is non-compliant.");
            } else {
                values.put("reason", reason);
            }
        } else {
            VLog.e(TAG, "Error. Your reason param should not be empty !");
        }

        return this;
    }

    public FfpmEventBuilder setSubType(String subType) {
        if (!TextUtils.isEmpty(subType)) {
            // For eventId 123 the subtype must start with 123_ and have more after it: 123_x
            // passes, while 123_ and 12_x are logged and ignored. An empty subtype is ignored
            // without a log.
            if (!subType.startsWith(String.valueOf(this.eventId) + "_")) {
                VLog.e(TAG, "Error. Your subtype is not starts with " + String.valueOf(this.eventId) + "_");
            } else if (subType.length() == String.valueOf(this.eventId).length() + 1) {
                VLog.e(TAG, "Error. The length of your subtype is non-compliant.");
            } else {
                values.put("subtype", subType);
            }
        }

        return this;
    }

    public void send() {
        if (this.values.get("level") == null) {
            VLog.e(TAG, "ErrorState. You may have forgotten to call the setLevel method!");
        } else if (this.values.get("trouble") == null) {
            VLog.e(TAG, "ErrorState. You may have forgotten to call the setTrouble method!");
        } else if (TextUtils.isEmpty(this.values.getAsString("version"))) {
            VLog.e(TAG, "ErrorState. You may have forgotten to call the setAppVersion method!");
        } else if (enabled) {
            // Double-checked creation: handler is volatile, so a thread that reads it non-null
            // sees a fully built handler, and the lock stops two first sends from each starting a
            // thread.
            if (handler == null) {
                synchronized (FfpmEventBuilder.class) {
                    if (handler == null) {
                        thread = new HandlerThread("FFPMThread");
                        thread.start();
                        Looper looper = thread.getLooper();
                        // Without a looper the event is dropped and handler stays null, so the
                        // next send goes through creation again.
                        if (looper == null) {
                            VLog.e(TAG, "ErrorState. Can not get Looper!");
                            return;
                        }

                        handler = new FfpmEventBuilder.RecordHandler(looper);
                    }
                }
            }

            Message msg = handler.obtainMessage();
            msg.arg1 = this.eventId;
            // Queues a copy, so setters called on this builder after send() do not change the
            // queued event.
            msg.obj = new ContentValues(this.values);
            handler.sendMessage(msg);
        }
    }

    public static class RecordHandler extends Handler {
        public RecordHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Runs on FFPMThread, and the timestamp is taken when the message is handled, not
                // when send() ran. Every throwable is printed and swallowed so the thread keeps
                // handling later events.
                ExceptionPolicyManager.getInstance().recordEvent(msg.arg1, System.currentTimeMillis(), (ContentValues)msg.obj);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }
}
