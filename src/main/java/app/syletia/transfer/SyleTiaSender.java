/*
 * Sends a SyleTiaVTO to another package as a vipc data bus request whose bundle carries the sender
 * package, a version code and the VTO, then waits for the response. send and sendDto route only
 * SyleTiaVTO instances to a fixed target package and storage key. sendOrSchedule checks the
 * arguments, reports bad ones to the callback, and then either sends on the calling thread or
 * hands the send to the bus's IO scheduler. A failed send is reported to the TransferCallback
 * through dealResult, while a successful one is only logged here.
 */
package app.syletia.transfer;

import android.content.Context;
import android.os.Bundle;

import com.vivo.assistant.baseapp.entity.BaseDTO;
import com.vivo.assistant.vcorentsdk.entity.SyleTiaVTO;
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;

import app.vcore.check.SyleTiaValidator;
import dispatch2.DtoSender;
import log3.Logger;

import java.util.ArrayList;

public class SyleTiaSender implements DtoSender {

    /**
     * Entry used by the scheduled path; it delegates straight to sendBlocking.
     */
    public static void sendNow(Context context, SyleTiaVTO baseVTO, String packageName,
                               String storageKey, TransferCallback.Stub realCallback2, boolean isSyncCall) {
        SyleTiaSender.sendBlocking(context, baseVTO, packageName, storageKey, realCallback2, isSyncCall);
    }

    /**
     * Returns an error response when the arguments are invalid, or null when sending may proceed.
     */
    public static final Response checkParams(Context context, SyleTiaVTO baseVTO,
                                        String packageName, String storageKey) {
        // A null context, target package or storage key yields an error response; the VTO itself
        // is judged only by the validator.
        if (context == null || packageName == null ||  storageKey == null) {
            return Response.obtainError("param is null");
        }
        if (!SyleTiaValidator.isValid(baseVTO)) {
            return Response.obtainError("SyleTiaChecker failed");
        }
        return null;
    }

    /**
     * Forwards the response only when a callback is present; exceptions from the callback,
     * including RemoteException, are logged and swallowed so the sending flow carries on.
     */
    public static void dealResult(int action, Response response,
                                  TransferCallback transferCallback) {
        Logger.debug("SyleTiaSender", "dealResult response=" + response);
        if (transferCallback != null) {
            try {
                transferCallback.onTransferResult(action, response);
            } catch (Exception e) {
                Logger.error("SyleTiaSender", "dealResult failure: " + e.getMessage());
            }
        }
    }

    public static void sendBlocking(Context context, SyleTiaVTO baseVTO, String packageName,
                               String storageKey, TransferCallback.Stub transferCallback, boolean isSyncCall) {
        // Always puts sync=false in the bundle, while isSyncCall separately picks the request
        // mode; the sender identity is the caller's own package name.
        Response response = requestAssistant(false, context.getPackageName(), baseVTO,
                packageName, storageKey, transferCallback, isSyncCall);
        if (response.isSuccess()) {
            Logger.debug("SyleTiaSender", "send 2 assistant success");
        } else {
            // On failure the callback gets the VTO's action code together with the error response.
            dealResult(baseVTO.getAction(), response, transferCallback);
            Logger.debug("SyleTiaSender", "send 2 assistant failed");
        }
    }

    /**
     * The request is whitelisted for the target package alone, and the bundle carries a fixed
     * version code.
     */
    public static Response requestAssistant(boolean sync, String packageName, SyleTiaVTO baseVTO,
                               String toPkgName, String storageKey, TransferCallback.Stub transferCallback, boolean isSyncCall) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("sync", sync);
        bundle.putString("packageName", packageName);
        bundle.putInt("versionCode", 3070);
        // Attaches the callback to the VTO so it travels with the data placed in the bundle.
        baseVTO.registerCallback(transferCallback);
        bundle.putParcelable("data", baseVTO);
        ArrayList<String> whiteList = new ArrayList<>();
        whiteList.add(toPkgName);
        try {
            // Request mode is 1 for synchronous callers and 2 otherwise; syncCall().await(3000L)
            // makes this call wait on the current thread for the response.
            return Request.obtain(toPkgName, storageKey)
                    .action(1)
                    .storage("mmkv")
                    .bundle(bundle)
                    .whiteList(whiteList)
                    .setRequestMode(isSyncCall ? 1 : 2)
                    .syncCall()
                    .await(3000L);
        } catch (Exception e) {
            // Any exception becomes an error response carrying its message, so exceptions never
            // escape to the caller.
            Logger.error("SyleTiaSender", "sendCoreNt exception: " + e);
            return Response.obtainError(e.getMessage());
        }
    }

    public static void sendDto(Context context, BaseDTO baseDTO, TransferCallback.Stub transferCallback,
                                boolean isSyncCall) {
        // Any other DTO type is ignored, with no send and no callback.
        if (baseDTO instanceof SyleTiaVTO) {
            sendOrSchedule(context, (SyleTiaVTO) baseDTO, "com.vivo.assistant", "biz_schema_assistant_syletia",
                    transferCallback, isSyncCall);
        }
    }

    public static void sendOrSchedule(final Context context, final SyleTiaVTO baseVTO, final String packageName,
                                       final String storageKey, final TransferCallback.Stub transferCallback, boolean isSyncCall) {
        // A null result means the arguments passed; a non-null one is the error to report.
        final Response response = checkParams(context, baseVTO, packageName, storageKey);
        if (response != null) {
            dealResult(baseVTO.getAction(), response, transferCallback);
        } else if (isSyncCall) {
            // Synchronous callers do the waiting send on the current thread.
            sendBlocking(context, baseVTO, packageName, storageKey, transferCallback, true);
        } else {
            // Asynchronous callers hand the send to the bus's IO executor, and the Runnable
            // captures the final parameters.
            BusConfig.getScheduler()
                    .io()
                    .execute(new Runnable() {
                        @Override
                        public final void run() {
                            // Passes false so the background send uses request mode 2.
                            sendNow(context, baseVTO, packageName, storageKey, transferCallback, false);
                        }
                    });
        }
    }

    @Override
    public void send(Context context, BaseDTO baseDTO, TransferCallback.Stub transferCallback, boolean z) {
        // The boolean is the isSyncCall flag.
        sendDto(context, baseDTO, transferCallback, z);
    }
}
