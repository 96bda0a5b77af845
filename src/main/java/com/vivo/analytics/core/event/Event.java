/*
 * Base for analytics events. Each instance gets a process-wide sequential id, its creation time in
 * milliseconds, a trimmed event id and a private copy of the caller's parameters. Context such as
 * foreground state, user, network and origin type is filled in afterwards through package-private
 * setters, so only code in this package can change it. A concurrent tag map lets processing stages
 * attach working data without touching params, and the one-way processed flag marks that params
 * have been consumed, after which getParams warns when debug logging is on.
 */
package com.vivo.analytics.core.event;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.vivo.analytics.core.log.DebugLog;
import vivo.util.VLog;

/**
 * 事件基类
 */
public abstract class Event {

    /**
     * 消息类型：追踪事件
     */
    public static final int EVENT_TYPE_TRACE = 101;
    /**
     * 消息类型：单次事件
     */
    public static final int EVENT_TYPE_SINGLE = 102;
    /**
     * 消息类型：监控事件
     */
    public static final int EVENT_TYPE_MONITOR = 103;
    /**
     * 消息类型：异常信息
     */
    public static final int EVENT_TYPE_WARN = 104;
    /**
     * 消息类型：未知
     */
    public static final int EVENT_TYPE_UN_KNOW = -1;

    /**
     * 事件参数长度限定（单位字节）
     */
    public static final int LIMIT_PARAMS_LENGTH = 20000;

    /**
     * 来源类型：即时
     */
    public static final int ORIGIN_TYPE_IMMEDIATE = 0x0A;
    /**
     * 来源类型：延时
     */
    public static final int ORIGIN_TYPE_DELAY = 0x0B;

    /**
     * 上报类型：即时
     */
    public static final int UPLOAD_TYPE_IMMEDIATE = 1;
    /**
     * 上报类型：延时
     */
    public static final int UPLOAD_TYPE_DELAY = 0;

    /**
     * 事件id生成器
     */
    private static AtomicInteger sIdGenerator = new AtomicInteger(1);

    /**
     * 标志Id
     */
    private final int id;

    /**
     * 事件ID
     */
    private final String eventId;

    /**
     * Event所属的事件类型
     */
    private final int eventType;

    /**
     * Event 所拆分的来源类型
     */
    private int originType;

    /**
     * 自定义通用参数
     * 用户数据
     */
    private Map<String,String> params;

    /**
     * 标志该事件是否发生在前台
     */
    private boolean isForeground;

    /**
     * 用户的userId，通用参数
     */
    private String userId;

    /**
     * 当前网络类型，通用参数
     */
    private String netType;

    /**
     * 当前上网的网络名称
     */
    private String netName;

    /**
     * 1970-1-1至事件发生时长 毫秒
     */
    private final long createTime ;

    /**
     * 用于不影响上游数据、在不同的处理逻辑中流转
     */
    private Map<String, Object> tags;


    {
        // A concurrent map, so tags can be set and removed from different threads;
        // ConcurrentHashMap rejects null keys and values, so a null tag makes setTag throw
        // NullPointerException.
        tags = new ConcurrentHashMap<String, Object>(4);
    }

    /**
     * 标志该事件否已经被处理收集数据，下游不允许再更改其参数
     */
    private volatile boolean processed = false;

    /**
     * 事件构造
     * @param parameters 可为null
     */
    protected Event(final String eventId, final Map<String,String> parameters, final int eventType){
        // The first event created gets 1, the next 2, unique across threads; after
        // Integer.MAX_VALUE the counter wraps to negative values.
        this.id = sIdGenerator.getAndIncrement();
        this.createTime = System.currentTimeMillis();
        // eventId must not be null, since trim() would throw; "  login " is stored as "login".
        this.eventId = eventId.trim();
        this.eventType = eventType;
        // 内部拷贝一份外部传入的参数
        this.assignmentParams(parameters);
    }

    private void assignmentParams(final Map<String,String> parameters){
        if(null != parameters && !parameters.isEmpty()){
            // A copy, so later changes to the caller's map do not reach the event; keys and values
            // are shared Strings.
            this.params = new HashMap<String, String>(parameters);
        }else{
            // A shared immutable empty map; anyone writing through getParamsInternal must expect
            // UnsupportedOperationException when the event had no parameters.
            this.params = Collections.emptyMap();
        }
    }

    public long getCreateTime(){
        return createTime;
    }

    public String getEventId() {
        return eventId;
    }

    public int getEventType() {
        return eventType;
    }

    public int getId() {
        return id;
    }

    public String getNetName() {
        return netName;
    }

    public String getNetType() {
        return netType;
    }

    public int getOriginType(){
        return originType;
    }

    /**
     * 获取已注册进来的参数的拷贝对象
     * @return 始终返回一个新的Map（浅拷贝）
     */
    public Map<String, String> getParams(){
        // Only a log line; the copy is still returned either way.
        if (processed && DebugLog.enabled) {
            VLog.e("VivoData.Event", "该参数已被内部逻辑处理过，可能已被清空");
        }
        // A fresh map on every call, so callers can change the result without affecting the event.
        return new HashMap<String, String>(params);
    }

    /**
     * @return 直接返回内部参数对象，谨慎处理
     */
    protected Map<String ,String> getParamsInternal(){
        // The live map, not a copy; writes here change what the event reports.
        return params;
    }

    Object getTag(final String key){
        return this.tags.get(key);
    }

    public String getUserId() {
        return userId;
    }

    public boolean isForeground() {
        return isForeground;
    }

    /**
     * 验证事件参数是否超出长度限定
     * @return 参数总字节数超过 LIMIT_PARAMS_LENGTH 时为 true
     */
    public boolean isParamsIllegal(){
        // A null or empty map is never over the limit.
        if (params != null && !params.isEmpty()) {
            int paramsLength = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key)) {
                    // Counts bytes in the platform default charset, not characters;
                    // TextUtils.isEmpty skips null and empty strings, so they add 0. Example: key
                    // "id" and value "abc" add 2 + 3 = 5 bytes.
                    paramsLength += key.getBytes(Charset.defaultCharset()).length;
                }
                if (!TextUtils.isEmpty(value)) {
                    paramsLength += value.getBytes(Charset.defaultCharset()).length;
                }
            }
            // Strictly greater: a total of exactly 20000 bytes is still legal.
            if (paramsLength > LIMIT_PARAMS_LENGTH) {
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean isProcessed(){
        return processed;
    }

    void removeTag(String key){
        this.tags.remove(key);
    }

    void setForeground(boolean foreground) {
        isForeground = foreground;
    }

    void setNetName(String netName) {
        this.netName = netName;
    }

    void setNetType(String netType) {
        this.netType = netType;
    }

    /**
     * 事件来源类型
     * @param originType
     */
    void setOriginType(int originType){
        this.originType = originType;
    }

    /**
     * One-way; nothing resets it, and the volatile field makes the change visible to other
     * threads.
     */
    void setProcessed(){
        this.processed = true;
    }

    void setTag(String key , Object tag){
        this.tags.put(key, tag);
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Params are printed only when DebugLog.showParams is on; otherwise "-" appears in their
        // place.
        return
                new StringBuilder()
                        .append("[")
                        .append("id:")
                        .append(this.id)
                        .append("]")
                        .append("eventId:")
                        .append(this.eventId)
                        .append("]")
                        .append("[")
                        .append("originType:")
                        .append(this.originType)
                        .append("]")
                        .append("[")
                        .append("createTime:")
                        .append(this.createTime)
                        .append("]")
                        .append("[")
                        .append("params:")
                        .append(DebugLog.showParams ? (Object) this.params : "-")
                        .append("]")
                        .toString();
    }
}
