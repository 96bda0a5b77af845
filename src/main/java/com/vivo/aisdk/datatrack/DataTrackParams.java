package com.vivo.aisdk.datatrack;

import java.util.HashMap;
import java.util.Map;

/** The fields of the SDK's usage reports. */
public class DataTrackParams {

    /** One api request: which api, when it started and ended, and its error code if it failed. */
    public static class ApiRequestTrackEventParams {
        public static final String KEY_API_TYPE = "api_type";
        public static final String KEY_DATA_API_CODE = "data_api_code";
        public static final String KEY_START_TIME = "start_time";
        public static final String KEY_END_TIME = "end_time";
        public static final String KEY_DURATION = "duration";
        public static final String KEY_ERROR_CODE = "error_code";

        private int apiType;
        private String dataApiCode;
        private long startTime;
        private long endTime;
        /**
         * An Integer rather than an int, so null means no error and the key is left out of the
         * map.
         */
        private Integer errorCode;

        public void setApiType(int apiType) {
            this.apiType = apiType;
        }

        public void setDataApiCode(String dataApiCode) {
            this.dataApiCode = dataApiCode;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        /** The report's fields as text; the error code only when the request failed. */
        public Map<String, String> getMapParams() {
            Map<String, String> params = new HashMap<>();
            params.put(KEY_API_TYPE, String.valueOf(apiType));
            // The data api code is optional and is left out when unset.
            if (dataApiCode != null) {
                params.put(KEY_DATA_API_CODE, dataApiCode);
            }
            params.put(KEY_START_TIME, String.valueOf(startTime));
            params.put(KEY_END_TIME, String.valueOf(endTime));
            // start 1000 and end 1250 give "250". Times never set stay 0.
            params.put(KEY_DURATION, String.valueOf(endTime - startTime));
            if (errorCode != null) {
                params.put(KEY_ERROR_CODE, String.valueOf(errorCode));
            }
            return params;
        }
    }
}
