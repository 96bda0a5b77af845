/*
 * Throttles requests: a RequestDTO is blocked when it arrives within its own requestInterval
 * milliseconds of the last request this filter let through. Because the chain is cached,
 * lastRequestTime is shared by all requests of that chain.
 */
package app.filter;

import android.content.Context;

import com.vivo.assistant.baseapp.entity.BaseDTO;
import com.vivo.assistant.baseapp.entity.RequestDTO;

import log3.Logger;
import util2.VipcLog;

/**
 *  description：请求拦截器
 */
public class RequestLimitFilter implements Filter {

    public long lastRequestTime;

    @Override
    public boolean isFiltered(Context context, BaseDTO data) {
        if (!(data instanceof RequestDTO)) {
            VipcLog.debug("NorlaTia_ReqLimitingFilter", "data isn' match RequestDTO");
            return true;
        }
        RequestDTO entity = (RequestDTO) data;
        long requestInterval = entity.getRequestInterval();
        // A zero interval passes at once and does not update lastRequestTime.
        if(requestInterval == 0){
            return false;
        }
        // lastRequestTime starts at 0, so the first request passes; for example, with interval
        // 5000, a last pass at 10000 and now 14000, the difference of 4000 is blocked.
        long diffTime = Math.abs(System.currentTimeMillis() - lastRequestTime);
        if (diffTime <= requestInterval) {
            Logger.debug("NorlaTia_ReqLimitingFilter", "the request time is less than 5s");
            return true;
        }
        lastRequestTime = System.currentTimeMillis();

        return false;
    }
}
