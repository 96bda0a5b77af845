/*
 * Public entry point for the IPC client. Initialization goes through ConfigWrapper. A send fills
 * unset request fields and passes the entity to Sender, and release tears down only the type-2
 * client lifecycle. A null context or entity is logged and the call returns with no further
 * effect.
 */
package app.ipc.client;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.assistant.baseapp.entity.BaseDTO;
import com.vivo.assistant.baseapp.entity.RequestDTO;

import listener.Listener;
import sender.Sender;
import http.Callback2;
import client.ClientLifecycle;
import log3.Logger;

public class VClient {
    public static void initClient(Context context, int initType, Listener customListener) {
        if (context == null) {
            Logger.warn("VClient", "init context does not allow null");
            return;
        }
        // A null listener is only logged; initialization still runs, so the bus is set up and the
        // chosen client receives null.
        if (customListener == null) {
            Logger.warn("VClient", "listener does not allow null");
        }
        ConfigWrapper.initialize(context, customListener, initType);
    }

    public static void send(Context context, int destPid, BaseDTO entity, Callback2 callback, boolean sync) {
        if (context == null) {
            Logger.warn("VClient", "send2 context does not allow null");
        } else if (entity == null) {
            Logger.warn("VClient", "send2 entity does not allow null");
        } else {
            // Only RequestDTO entities get defaults filled in; any other BaseDTO is sent as given.
            if (entity instanceof RequestDTO) {
                fillRequestDefaults(context, destPid, (RequestDTO) entity);
            }
            Sender.send(context, entity, destPid, callback, sync);
        }
    }

    public static void release(Context context, int initType) {
        if (context == null) {
            Logger.warn("VClient", "release context does not allow null");
        } else if (initType == 2) {
            ClientLifecycle.release(context);
        }
    }

    /**
     * Same as send with sync set to false.
     */
    public static void sendDefault(Context context, int destPid, BaseDTO entity, Callback2 callback) {
        send(context, destPid, entity, callback, false);
    }

    /**
     * Each field is filled only when it is unset, so values the caller already chose are kept;
     * calling this twice changes nothing the second time.
     */
    public static void fillRequestDefaults(Context context, int destPid, RequestDTO<?> requestDTO) {
        if (requestDTO == null) {
            return;
        }
        // -404 marks an unset service id and is replaced by the destination pid, e.g. destPid 7
        // gives service id 7.
        if (requestDTO.getServiceId() == -404) {
            requestDTO.setServiceId(destPid);
        }
        if (TextUtils.isEmpty(requestDTO.getRequestPkg())) {
            requestDTO.setRequestPkg(context.getPackageName());
        }
        if (TextUtils.isEmpty(requestDTO.getRequestId())) {
            requestDTO.setRequestId(RequestDTO.randomId(context));
        }
        // A missing schema is set to the fixed IPC schema name.
        if (TextUtils.isEmpty(requestDTO.getSchema())) {
            requestDTO.setSchema("biz_assistant_ipc_schema");
        }
    }
}
