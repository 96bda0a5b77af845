/*
 * Sends a widget action and its data as a request over the VipcManager link and reports the
 * outcome twice. handle returns an immediate StatusResult. A per-request ResponseCallback later
 * forwards the reply or error as another StatusResult to the event callback that VipcManager
 * supplies. The request id ties the two results together.
 */
package widget;

import android.content.Context;
import android.text.TextUtils;

import app.ipc.client.VClient;
import app.request.RequestFactory;
import app.request.StatusResult;
import app.util.Logger;
import cache.EventCallback;
import http.Callback2;
import vipc.VipcManager;

import com.vivo.assistant.baseapp.entity.RequestDTO;
import com.vivo.vipc.databus.request.Response;

public class WidgetDataSender implements WidgetRequestHandler {
   @Override
   public StatusResult handle(String action, Object data) {
      // Without an initialised VipcManager and a context, nothing is built and the result carries
      // code -200.
      if (VipcManager.getInstance().isInitialized() && VipcManager.getInstance().getContext() != null) {
         RequestDTO request;
         // An empty action or null data yields no request, which is answered with code -100.
         if (!TextUtils.isEmpty(action) && data != null) {
            request = RequestFactory.getInstance2().buildRequest(action, "com.evmerel.launcher2", data);
         } else {
            request = null;
         }

         if (request == null) {
            return RequestFactory.getInstance2().buildStatusResult(-100, (String)null, (Response)null);
         } else {
            String requestId = VipcManager.getInstance().getRandomId();
            request.setRequestId(requestId);
            Context context = VipcManager.getInstance().getContext();
            // Each call gets its own callback instance, so a reply reports the id of the request
            // it answers.
            WidgetDataSender.ResponseCallback callback = new WidgetDataSender.ResponseCallback();
            callback.setRequest(request);
            if (context != null) {
               VClient.sendDefault(context, 2, request, callback);
            } else {
               Logger.debug("SugWidgetDataSender", "sendRequest: context is null");
            }

            // Code 0 and the id are returned without waiting for a reply; when one comes, the
            // callback reports it under the same id.
            return RequestFactory.getInstance2().buildStatusResult(0, requestId, (Response)null);
         }
      } else {
         return RequestFactory.getInstance2().buildStatusResult(-200, (String)null, (Response)null);
      }
   }

   public static class ResponseCallback implements Callback2<Response> {
      public RequestDTO<Object> request;

      public void setRequest(RequestDTO<Object> request) {
         this.request = request;
      }

      /**
       * A reply carries its own status code.
       */
      @Override
      public void onResult(Response response) {
         // A null response is reported with code 0.
         onResult(response != null ? response.getCode() : 0, response);
      }

      /**
       * A failed send is forwarded with its error code and no reply.
       */
      @Override
      public void onError(int code, String errMsg) {
         Logger.debug("SugWidgetDataSender", "onError: code = " + code + " ,msg = " + errMsg);
         onResult(code, null);
      }

      public void onResult(int code, Response response) {
         Object message;
         // The message is read only for the log line; the full response object is what gets
         // forwarded.
         if (response != null && response.getMessage() != null) {
            message = response.getMessage();
         } else {
            message = null;
         }

         Logger.debug("SugWidgetDataSender", "onResult: code = " + code + " ,response = " + message);
         EventCallback eventCallback = VipcManager.getInstance().getService(20);
         // If VipcManager returns no event callback for service 20, or no request was set, the
         // result is dropped without a log entry.
         if (eventCallback == null) {
         } else {
            if (this.request != null) {
               eventCallback.onEvent(RequestFactory.getInstance2().buildStatusResult(code, this.request.getRequestId(), response));
            }

         }
      }
   }
}
