/*
 * Contract for sending a BaseDTO with a transfer callback, either asynchronously or not.
 */
package dispatch2;

import android.content.Context;

import app.syletia.transfer.TransferCallback;

import com.vivo.assistant.baseapp.entity.BaseDTO;

public interface DtoSender {

    void send(Context context, BaseDTO baseDTO, TransferCallback.Stub callback, boolean async);
}
