/*
 * Holds the shared constants of the scene API: result and error codes, request type numbers,
 * module and event ids, and the JSON keys used in requests and responses. Several groups are
 * computed from a base value, so changing a base shifts every code built on it. The nested classes
 * only group names and hold no state.
 */
package com.vivo.aisdk.scenesys.base;

public class SceneSysConstant {
    /**
     * 请求结果
     */
    public static final int RESULT_OK = 0;

    /**
     * 调用的API类型
     */
    public static class ApiType {
        /**
         * Every api type is an offset from 5000. The get, async, event-register and event-notify
         * types are 5100 to 5103, the wake, sleep and intention types are 5001 to 5003, and
         * SCENE_END marks 5999.
         */
        public static final int SCENE_BASE = 5000;
        /**
         * 获取其他数据的  API
         */
        public static final int TYPE_SCENE_GET_API = SCENE_BASE + 100;
        public static final int TYPE_SCENE_ASYNC_API = SCENE_BASE + 101;
        public static final int TYPE_SCENE_EVENT_REGISTER_API = SCENE_BASE + 102;
        /**
         * 服务端通知的事件类型
         */
        public static final int TYPE_SCENE_EVENT_NOTIFY_API = SCENE_BASE + 103;

        // -- 场景需要使用异步请求方法去获取数据的
        public static final int TYPE_SCENE_GET_WAKE_TIME = SCENE_BASE + 1; // 获取预估起床时间
        public static final int TYPE_SCENE_GET_SLEEP_TIME = SCENE_BASE + 2;
        public static final int TYPE_SCENE_REQUEST_INTENTION_DATA = SCENE_BASE + 3;

        public static final int SCENE_END = 5999;
    }

    public static class ResultCode {

        /**
         * Error codes start at 5000 * 16 = 80000. Client-side errors run from 80000 to 80006, and
         * server-side errors start at ERROR_SCENE_SERVER_ERROR = 80100, with 80101 to 80104
         * following it. Changing SCENE_BASE moves all of them.
         */
        public static final int ERROR_SCENE_UNEXCEPTION_ERROR = SceneSysConstant.ApiType.SCENE_BASE * 16;

        public static final int ERROR_SCENE_PARAMS_ILLEGAL = ERROR_SCENE_UNEXCEPTION_ERROR + 1; // 参数非法
        public static final int ERROR_SCENE_SERVICE_NOT_EXIST = ERROR_SCENE_UNEXCEPTION_ERROR + 2; // 服务不存在
        public static final int ERROR_SCENE_REMOTE_DISCONNECT = ERROR_SCENE_UNEXCEPTION_ERROR + 3; // 远程服务已断开
        public static final int ERROR_SCENE_NOT_SUPPORT = ERROR_SCENE_UNEXCEPTION_ERROR + 4;        // 该设备不支持
        public static final int ERROR_SCENE_TIMEOUT = ERROR_SCENE_UNEXCEPTION_ERROR + 5;
        public static final int ERROR_SCENE_CANCEL = ERROR_SCENE_UNEXCEPTION_ERROR + 6;

        public static final int ERROR_SCENE_SERVER_ERROR = ERROR_SCENE_UNEXCEPTION_ERROR + 100;
        public static final int ERROR_SCENE_VERIFY_FAILED = ERROR_SCENE_SERVER_ERROR + 1;       // 验证失败
        public static final int ERROR_SCENE_RESPONSE_NULL = ERROR_SCENE_SERVER_ERROR + 2;      //服务端返回空
        public static final int ERROR_SCENE_TOO_FREQUENT = ERROR_SCENE_SERVER_ERROR + 3;       // 请求太频繁
        public static final int ERROR_SCENE_REPEAT_REQUEST = ERROR_SCENE_SERVER_ERROR + 4;     // 重复请求
    }

    /**
     * 服务端支持的module id
     */
    public static class ModuleId {
        /**
         * The Impl classes return these numbers as literals from getModuleId, except
         * JspIntentionApiImpl, which reads JSP_INTENTION here; an edit must be mirrored in the
         * matching class.
         */
        public static final int HOME_AND_OFFICE = 1;
        public static final int WEATHER = 2;
        public static final int WAKE_SLEEP = 3;
        public static final int APP_USAGE = 4;
        public static final int CAR_MODE = 5;
        public static final int APP_PREDICT = 6;
        public static final int JSP_INTENTION = 10;
    }

    /**
     * 支持的事件
     */
    public static class EventId {
        /*
        当前支持的推荐事件id
         */
        public static final int JSP_INTENTION = 0;
        /*ProfileNotify 事件id定义 */
        @Deprecated
        public static final int JPS_EVENT = 1;
        @Deprecated
        public static final int JPS_POI_EVENT = 2;

        // 个人画像
        public static final int ENTER_HOME = JPS_EVENT * 100 + 1;
        /**
         * Like ENTER_HOME above it, these ids are JPS_EVENT * 100 plus an offset: ENTER_HOME is 1
         * * 100 + 1 = 101, and LEAVE_HOME, ENTER_OFFICE and LEAVE_OFFICE are 102 to 104. They
         * depend on the deprecated JPS_EVENT value.
         */
        public static final int LEAVE_HOME = JPS_EVENT * 100 + 2;
        public static final int ENTER_OFFICE = JPS_EVENT * 100 + 3;
        public static final int LEAVE_OFFICE = JPS_EVENT * 100 + 4;

        /**
         * Distance prediction ids, 105 and 106.
         */
        public static final int PREDICT_HOME_DISTANCE = JPS_EVENT * 100 + 5;
        public static final int PREDICT_OFFICE_DISTANCE = JPS_EVENT * 100 + 6;

        // area 区域事件
        public static final int CITY_CHANGED = JPS_EVENT * 100 + 201;
        /**
         * CITY_CHANGED above is 100 + 201 = 301, and this one is 302.
         */
        public static final int CITY_CHANGED_HOME_OFFICE = JPS_EVENT * 100 + 202;

        // 围栏
        public static final int FENCE_ENTER = 201;
        /**
         * Fence ids are plain literals, 201 and 202, so unlike the ids around them they do not
         * move if JPS_EVENT changes.
         */
        public static final int FENCE_EXIT = 202;

        // 起床事件
        public static final int WAKE_EVENT = JPS_EVENT * 100 + 401;
        // 短信事件
        public static final int SMS_EVENT = 701;

        // 车载模式
        public static final int CAR_MODE_ENTER = JPS_EVENT * 100 + 501;
        /**
         * CAR_MODE_ENTER is 100 + 501 = 601 and this one is 602; WAKE_EVENT above is 100 + 401 =
         * 501, while SMS_EVENT is the literal 701.
         */
        public static final int CAR_MODE_EXIT = JPS_EVENT * 100 + 502;

        // POI
        public static final int POI_EVENT = 400;
        // POI_CONTENT
        public static final int POI_METRO_ENTER = POI_EVENT + 1;
        /**
         * POI ids count up from POI_EVENT = 400: metro is 401 and 402, CBD 403 and 404, airport
         * 405 and 406, with each enter id just below its leave id.
         */
        public static final int POI_METRO_LEAVE = POI_EVENT + 2;
        public static final int POI_CBD_ENTER = POI_EVENT + 3;
        public static final int POI_CBD_LEAVE = POI_EVENT + 4;
        public static final int POI_AIRPORT_ENTER = POI_EVENT + 5;
        public static final int POI_AIRPORT_LEAVE = POI_EVENT + 6;
    }

    /**
     * 画像信息
     */
    public static class ProfileKey {
        /**
         * Field names of a profile entry, used as JSON keys.
         */
        public static final String LABEL_CODE = "labelCode";
        public static final String LABEL_ID = "labelId";
        public static final String VALUE = "value";
        public static final String UPDATE_TIME = "updateTime";
    }

    /**
     * 获取天气的key信息
     */
    public static class WeatherKey {
        /**
         * Keys for sunrise and sunset data; the request key dayType is kept in WeatherApiImpl
         * instead.
         */
        public static final String TYPE = "type";
        public static final String SUNRISE = "sunrise";
        public static final String SUNSET = "sunset";
    }

    /**
     * 调用统一AI 接口返回的信息
     */
    public static class ApiResponseKey {
        /**
         * Keys of a response: result code, message, data payload and api type string.
         */
        public static final String CODE = "code";
        public static final String MSG = "msg";
        public static final String DATA = "data";
        public static final String API_TYPE = "apiType";
    }

    public static class WakeSleepKey {
        /**
         * WakeSleepApiImpl puts YEAR, MONTH and DATE into its asynchronous request JSON.
         */
        public static final String YEAR = "year";
        public static final String MONTH = "month";
        public static final String DATE = "date";
        public static final String HOUR = "hour";
        public static final String MINUTE = "minute";
        public static final String SECOND = "second";
        public static final String TIME_ZONE = "timezone";
        public static final String OVER_DAY = "overDay";
    }

    public static class HomeAndOfficeKey {
        /**
         * Keys that HomeOfficeApiImpl.isAtHome and isAtOffice pass to Bool; the rest name fields
         * of place data.
         */
        public static final String IS_AT_HOME = "isAtHome";
        public static final String IS_AT_OFFICE = "isAtOffice";

        /**
         * 围栏中心点经纬度
         */
        public static final String COORD = "coordinate";
        /**
         * 地理位置经纬度
         */
        public static final String LNG = "lng";
        public static final String LAT = "lat";
        /**
         * wifi 的 bsssid
         */
        public static final String WIFI_BSSID = "wifiBSSID";
        /**
         * 围栏半径
         */
        public static final String RADIUS = "radius";

        /**
         * 进入办公室的时间
         */
        public static final String ENTER_TIME = "enterTime";
        /**
         * 离开办公室的时间
         */
        public static final String LEAVE_TIME = "leaveTime";
        /**
         * wifi 的 bsssid 列表
         */
        public static final String WIFI_BSSID_LIST = "wifiBSSIDList";
    }

    public static class CarModeKey {
        /**
         * Key that CarModeApiImpl.isInCarMode passes to Bool.
         */
        public static final String IS_IN_CAR_MODE = "isInCarMode";
    }

    public static class CityChanged {
        /**
         * Key and values for how wide a city change is, from district 1 up to country 4.
         */
        public static final String KEY_LEVEL = "level";
        public static final int LEVEL_DISTRICT = 1;
        public static final int LEVEL_CITY = 2;
        public static final int LEVEL_PROVINCE = 3;
        public static final int LEVEL_COUNTRY = 4;
    }

    public static class JspIntention {
        /**
         * JSON key under which JspIntentionApiImpl sends the intention id.
         */
        public static final String INTENTION_ID = "intentionId";
    }

    public static class StatusEngineKey {
        /**
         * Keys for status entries; the start and end times are named as values in milliseconds.
         */
        public static final String STATUS_ID = "statusId";
        /**
         * 设置父状态, 用于区别状态的上下级关系
         */
        public static final String PARENT_ID = "parentId";
        /**
         * 标签, 用于标识触发事件的场景
         */
        public static final String TAG = "tag";

        public static final String STATUS_VALUE = "statusValue";

        public static final String START_TIME_IN_MILL = "startTimeInMill";

        public static final String END_TIME_IN_MILL = "endTimeInMill";
    }
}
