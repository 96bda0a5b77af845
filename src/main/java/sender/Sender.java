package sender;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.vivo.assistant.baseapp.entity.BaseDTO;
import com.vivo.assistant.baseapp.entity.RequestDTO;
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;

import java.util.ArrayList;

import app.util.JsonUtil;
import http.Callback2;
import log3.Logger;

/**
 * Sends a client's DTO to the assistant service over the VIPC data bus and hands the reply to the
 * caller's callback: a successful response to onResult, anything else to onError.
 */
public final class Sender {
    private static final String TAG = "VClient.Sender";
    /** The app that serves the launcher's VIPC requests. */
    private static final String ASSISTANT_PKG = "com.vivo.assistant";
    /** The schema a request is sent under when its DTO names none. */
    private static final String DEFAULT_SCHEMA = "biz_assistant_ipc_schema";
    /** The longest wait for a reply. */
    private static final long TIMEOUT_MS = 3000L;

    private Sender() {
    }

    /**
     * Sends entity to the service destPid. A sync send waits on the calling thread; otherwise the
     * wait runs on the bus IO scheduler.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void send(final Context context, final BaseDTO entity, final int destPid,
                            final Callback2 callback, final boolean sync) {
        if (sync) {
            deliver(request(context, entity, destPid, true), callback);
            return;
        }
        BusConfig.getScheduler().io().execute(new Runnable() {
            @Override
            public void run() {
                deliver(request(context, entity, destPid, false), callback);
            }
        });
    }

    /** The blocking request; a timeout or other failure becomes an error response. */
    private static Response request(Context context, BaseDTO entity, int destPid, boolean sync) {
        String schema = DEFAULT_SCHEMA;
        if (entity instanceof RequestDTO && ((RequestDTO<?>) entity).getSchema() != null) {
            schema = ((RequestDTO<?>) entity).getSchema();
        }
        // RequestDTO parcels its data only as a JSON string or a Parcelable, so other data goes as its JSON.
        Object data = entity instanceof RequestDTO ? ((RequestDTO<?>) entity).getData() : null;
        if (data != null && !(data instanceof String) && !(data instanceof Parcelable)) {
            ((RequestDTO<Object>) entity).setData(JsonUtil.toJson(data));
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("sync", sync);
        bundle.putString("packageName", context.getPackageName());
        bundle.putInt("serviceId", destPid);
        bundle.putParcelable("data", entity);
        ArrayList<String> whiteList = new ArrayList<>();
        whiteList.add(ASSISTANT_PKG);
        try {
            return Request.obtain(ASSISTANT_PKG, schema)
                    .action(1)
                    .storage("mmkv")
                    .bundle(bundle)
                    .whiteList(whiteList)
                    .setRequestMode(sync ? 1 : 2)
                    .syncCall()
                    .await(TIMEOUT_MS);
        } catch (Exception e) {
            Logger.error(TAG, "send exception: " + e);
            return Response.obtainError(e.getMessage());
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void deliver(Response response, Callback2 callback) {
        if (callback == null) {
            Logger.debug(TAG, "no callback, response=" + response);
            return;
        }
        if (response != null && response.isSuccess()) {
            callback.onResult(response);
        } else {
            callback.onError(response != null ? response.getCode() : -1,
                    response != null ? response.getMessage() : "no response");
        }
    }
}
