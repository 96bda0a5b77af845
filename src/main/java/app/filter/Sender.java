/*
 * Entry point for requests: it gets the filter chain for the type, runs it, and only when nothing
 * blocks hands the entity to the sender that RequestSenderFactory returns for the same type.
 */
package app.filter;

import android.content.Context;

import app.syletia.transfer.TransferCallback;
import request.RequestSenderFactory;

import com.vivo.assistant.baseapp.entity.BaseDTO;

import log3.Logger;

/**
 * 请求入口：请求发送封装类；拦截检测
 */
public class Sender {

    /**
     * Returns true only when the request is filtered; it returns false both when no chain exists
     * for the type and after the request has been sent.
     */
    public static boolean dispatchRequest(Context context, BaseDTO entity, int type, TransferCallback.Stub callback,
                                          boolean isAsync) {
        FilterChain chain = FilterChainRegistry.getChain(type);
        if (chain == null) {
            Logger.debug("NorlaTia_VNorlaTiaFilterManager", "chain is null");
            return false;
        }

        if (chain.doFilter(context, entity)) {
            Logger.debug("NorlaTia_VNorlaTiaFilterManager", "request is filtered");
            return true;
        }

        RequestSenderFactory.getSender(type).send(context, entity, callback, isAsync);

        return false;
    }
}
