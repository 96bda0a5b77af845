package request;

import android.content.Context;

import com.vivo.assistant.baseapp.entity.BaseDTO;
import com.vivo.assistant.baseapp.entity.RequestDTO;
import com.vivo.vipc.databus.request.Response;

import app.syletia.transfer.SyleTiaSender;
import app.syletia.transfer.TransferCallback;
import dispatch2.DtoSender;
import http.Callback2;
import log3.Logger;
import sender.Sender;

/**
 * Sends VNorlaTia requests (RequestDTOs) to the service their service id names, over the VIPC data
 * bus, and reports the reply to the transfer callback.
 */
public final class RequestDtoSender implements DtoSender {

    private static final String TAG = "RequestDtoSender";

    /** The action reported with every reply: the bus request action these sends use. */
    private static final int ACTION_REQUEST = 1;

    @Override
    public void send(Context context, BaseDTO baseDTO, final TransferCallback.Stub callback, boolean async) {
        if (!(baseDTO instanceof RequestDTO)) {
            // Other DTO kinds are not carried by this sender.
            Logger.debug(TAG, "not a RequestDTO: " + baseDTO);
            return;
        }
        RequestDTO<?> request = (RequestDTO<?>) baseDTO;
        Sender.send(context, request, request.getServiceId(), new Callback2<Response>() {
            @Override
            public void onResult(Response response) {
                SyleTiaSender.dealResult(ACTION_REQUEST, response, callback);
            }

            @Override
            public void onError(int code, String errMsg) {
                SyleTiaSender.dealResult(ACTION_REQUEST, Response.obtainError(code, errMsg), callback);
            }
        }, !async);
    }
}
