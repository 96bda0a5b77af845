/*
 * Wraps a VCoreSwitch payload in a SwitchRecord and delivers it to the service 12 callback.
 */
package solvevio;

import com.vivo.assistant.vcorewdsdk.entity.VCoreSwitch;

import app.request.SwitchRecord;
import cache.EventCallback;
import vipc.VipcManager;

public class SwitchHandler implements ResponseHandler {

    @Override
    public void handle(Object data, Object pkg, Object action) {
        // Unlike the other handlers, this one needs data that is already a VCoreSwitch object, not
        // a JSON string.
        if (!(data instanceof VCoreSwitch)) {
            return;
        }

        SwitchRecord response = new SwitchRecord();
        response.setSwitchInfo((VCoreSwitch) data);

        // From the dispatcher, this slot receives the response id.
        if (pkg instanceof String) {
            response.setPkgName(String.valueOf(pkg));
        }

        if (action instanceof String) {
            response.setAction(String.valueOf(action));
        }

        EventCallback callback = VipcManager.getInstance().getService(12);

        if (callback != null) {
            callback.onResult(response);
        }
    }

}
