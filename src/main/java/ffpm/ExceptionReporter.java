/*
 * Turns launcher failures into events under event code 10015. Subtype exceptions go through
 * reportSubtypeException into recordCommonException, which builds an FfpmEventBuilder, copies in
 * the subtype, an optional reason and numbered extras, and sends it. The reportEvent helpers
 * instead pass event type 2 and flow 1 to recordEvent, with an id and an optional reason or
 * extras. Both paths use buildExtras to put a reason string under key 1.
 */
package ffpm;

import android.text.TextUtils;

import com.android.launcher3.util.LogUtils;

import ffpm.event.FfpmEventBuilder;
import launcher.ffpm.FFPMCollectManager;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter {

    /**
     *
     * 按子类型上报异常
     * @param reason
     * @param reason_code
     */
    public static void reportSubtypeException(String reason,String reason_code){
        // Uses event type 3 and flow 1; the reason_code argument becomes the subtype, no reason is
        // set, and the reason text goes into extras key 1.
        recordCommonException(3,
                1,
                reason_code,
                null,
                buildExtras(reason));
    }

    /**
     * 事件name: 10015_9_1
     */
    public static void reportEvent9First(){
        // The event id and the reason share the 10015_9 prefix, and the second argument selects
        // the variant.
        reportEventWithReason("10015_9" ,"10015_9_1");
    }

    /**
     * 事件name: 10015_9_2
     */
    public static void reportEvent9Second(){
        reportEventWithReason("10015_9" ,"10015_9_2");
    }

    /**
     * 事件name: 10015_11
     */
    public static void reportEvent11(){
        reportEventById("10015_11");
    }

    /**
     * 事件name: 10015_13_1
     */
    public static void reportEvent13Alt(String reason) {
        reportEventWithExtras("10015_13", "10015_13_1", buildExtras(reason));
    }

    /**
     * 事件name: 10015_13_2
     */
    public static void reportEvent13Info(String reason) {
        reportEventWithExtras("10015_13", "10015_13_2", buildExtras(reason));
    }

    /**
     * 事件name: 10015_15_1
     */
    public static void reportEvent15(){
        reportEventWithReason("10015_15","10015_15_1");
    }

    /**
     * 事件name: 10015_10
     */
    public static void reportEvent10(){
        reportEventById("10015_10");
    }
     /**
     * 事件name: 10015_12
     */
    public static void reportEvent12(){
        reportEventById("10015_12");
    }

    /**
     * 10015_{reason_code}
     * @param event_id
     */
    public static void reportEventById(String event_id){
        recordEvent(2,
                1,
                event_id,
                null,
                null);
    }


    /**
     * 10015_{reason_code}_{reason_serial_code}
     * @param event_id
     * @param reason
     */
    public static void reportEventWithReason(String event_id,String reason){
        recordEvent(2,
                1,
                event_id,
                reason,
                null);
    }

    /**
     * 10015_{reason_code}_{reason_serial_code}
     * @param event_id
     * @param reason_Code
     * @param extras
     */
    public static void reportEventWithExtras(String event_id,String reason_Code,Map<Integer, String> extras){
        recordEvent(2,
                1,
                event_id,
                reason_Code,
                extras);
    }

    /**
     * 空实现，不做任何上报
     * @param EVENT_TYPE
     * @param flow
     * @param event_id
     * @param reason_code
     * @param extras
     */
    public static void recordEvent(int EVENT_TYPE, int flow, String event_id,String reason_code, Map<Integer, String> extras){
        return;
    }

    /**
     * Builds one event per call from the current app version and sends it at once; the caller gets
     * no result back.
     */
    public static void recordCommonException(int EVENT_TYPE, int flow, String subtype,String reason_code, Map<Integer, String> extras){
        FfpmEventBuilder builder = new FfpmEventBuilder(10015,
                FFPMCollectManager.appVersion, /* app version */
                EVENT_TYPE, flow);

        builder.setSubType(subtype);
        // A null or empty reason_code leaves the reason unset rather than sending an empty one.
        if (!TextUtils.isEmpty(reason_code)) {
            builder.setReason(reason_code);
        }
        // Null or empty extras add no data; otherwise each integer key becomes one data slot, such
        // as key 1 from buildExtras.
        if (extras != null && extras.size() > 0) {
            for (Map.Entry<Integer, String> entry : extras.entrySet()) {
                builder.setData(entry.getKey(), entry.getValue());
            }
        }
        builder.send();
        LogUtils.i("FFPMUtils", "recordCommonException, subType = " + subtype + ", reason = " + reason_code);

    }

    /**
     * The recents task layout was not ready within its time limit.
     */
    public static void recordLayoutInitTimeout() {
        // Sends subtype "recents_layout_init_timeout" with extras {1: "recents layout init
        // timeout"} and no reason.
        reportSubtypeException("recents layout init timeout", "recents_layout_init_timeout");
    }

    /**
     * A recents animation was started while the previous one had not finished.
     */
    public static void reportRecentsAnimationNotFinished() {
        reportSubtypeException("last recents animation has not finished", "recents_animation_not_finished");
    }

    /**
     * 以 reason 作为第一项构造附加数据
     * @param reason
     * @return
     */
    public static Map<Integer,String> buildExtras(String reason){
        // Sized for the single entry it can hold; an empty reason returns an empty map, which
        // recordCommonException then skips.
        Map<Integer, String> extras = new HashMap<>(1);
        if (!TextUtils.isEmpty(reason)) {
            extras.put(1, reason);
        }
        return  extras;
    }
}
