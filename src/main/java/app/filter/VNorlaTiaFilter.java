/*
 * Checks a request's shape and blocks it unless it is a RequestDTO with service id 2, a requesting
 * package equal to this app's own package, an action accepted by VNorlaTiaDTOTHOLD.isActionMatch,
 * a non-empty request id and non-null data. The checks run in that order and stop at the first
 * failure, each logging its reason.
 */
package app.filter;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.assistant.baseapp.entity.BaseDTO;
import com.vivo.assistant.baseapp.entity.RequestDTO;
import com.vivo.assistant.vcorewdsdk.entity.VNorlaTiaDTOTHOLD;

import java.util.Objects;

import log3.Logger;

/**
 *  description：VCoreWd拦截器
 */
public class VNorlaTiaFilter implements Filter {

    private final static String TAG = "NorlaTia_VNorlaTiaFilter";

    @Override
    public boolean isFiltered(Context context, BaseDTO data) {
        if (!(data instanceof RequestDTO)) {
            Logger.debug(TAG, "data isn' match RequestDTO");
            return true;
        }

        RequestDTO entity = (RequestDTO) data;
        if (entity == null) {
            Logger.debug(TAG, "entity is null");
            return true;
        }

        int serviceId = entity.getServiceId();
        if (serviceId != 2){
            Logger.debug(TAG, "serviceId don't match");
            return true;
        }

        // Objects.equals lets a null requesting package fail the match without throwing.
        if (!Objects.equals(entity.getRequestPkg(),context.getPackageName())) {
            Logger.debug(TAG, "requestPkg don't match:"+ entity.getRequestPkg() +" context pkg:" + context.getPackageName());
            return true;
        }

        if (!VNorlaTiaDTOTHOLD.isActionMatch(entity.getAction())) {
            Logger.debug(TAG, "action don't match");
            return true;
        }

        // A null request id and an empty one are rejected alike.
        if (TextUtils.isEmpty(entity.getRequestId())) {
            Logger.debug(TAG, "requestId is empty");
            return true;
        }

        if (entity.getData() == null) {
            Logger.debug(TAG, "data is empty");
            return true;
        }

        return false;
    }

}
