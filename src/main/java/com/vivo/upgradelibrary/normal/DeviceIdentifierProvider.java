/*
 * Fills a request parameter map with device identifiers, choosing which ones by region: overseas
 * devices get GUID, GAID and its limit flag, domestic devices with the switch enabled get VAID,
 * every region but India gets an IMEI entry, and domestic tablets also get a serial number. All
 * identifiers come from the identifier object held by ModuleBridge, and most missing values are
 * written as empty strings rather than left out.
 */
package com.vivo.upgradelibrary.normal;

import com.vivo.upgradelibrary.common.interfaces.IIdentifierInter;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.manager.api.DeviceInfoProvider;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;
import com.vivo.upgradelibrary.common.utils.SwitchUtils;
import com.vivo.upgradelibrary.common.utils.SystemUtils;
import com.vivo.upgradelibrary.normal.httpdns.SignatureChecker;

import java.util.Map;

public class DeviceIdentifierProvider implements DeviceInfoProvider {

    @Override
    public final void fill(Map<String, String> paramMap) {
        IIdentifierInter inter = ModuleBridge.getInstance().getIdentifier();
        if (DeviceRegionUtils.isOverseas()) {
            // 获取GUID
            if (inter != null) {
                // When the identifier object itself is null, no overseas keys are written at all.
                if (inter.getGuid() != null) {
                    paramMap.put("guid", inter.getGuid());
                } else {
                    paramMap.put("guid", "");
                    LogUtils.i("NormalDeviceIdentifierImpl", "identifier or GUID is null!");
                }

                if (inter.getGaid() != null) {
                    paramMap.put("gaid", inter.getGaid());
                } else {
                    paramMap.put("gaid", "");
                    LogUtils.i("NormalDeviceIdentifierImpl", "identifier or GAID is null!");
                }
                // The limit flag is written even when GUID or GAID was null.
                paramMap.put("id_limited", String.valueOf(inter.getGaidLimited()));
            }
        } else if (SwitchUtils.isEnabled()) {
            if (inter != null) {
                if (inter.getVaid() != null) {
                    paramMap.put("vaid", inter.getVaid());
                } else {
                    paramMap.put("vaid", "");
                    LogUtils.i("NormalDeviceIdentifierImpl", "VAID is null!");
                }
            } else {
                LogUtils.i("NormalDeviceIdentifierImpl", "your identifier is null!");
            }
        }

        // 获取IMEI
        if (!DeviceRegionUtils.isIndiaRegion()) {
            String imei = "";
            // Tablets always report an empty IMEI, whatever the identifier would return.
            if ("tablet".equals(SystemUtils.getDeviceType())) {
                // 平板上报空imei
                paramMap.put("imei", "");
            } else {
                IIdentifierInter userId = ModuleBridge.getInstance().getIdentifier();
                if (userId != null) {
                    imei = userId.getImei();
                }
                // An IMEI that is empty or fails this check is sent as an empty string, so the key
                // is always present outside India.
                if (SignatureChecker.isNonDefaultKey(imei)) {
                    paramMap.put("imei", imei);
                } else {
                    paramMap.put("imei", "");
                }

            }
        }

        /*
         * 统计平板sn信息
         */
        if (!DeviceRegionUtils.isOverseas() && "tablet"
                .equals(SystemUtils.getDeviceType())) {
            IIdentifierInter identifier = ModuleBridge.getInstance().getIdentifier();
            if (identifier != null) {
                // Unlike the other keys, the serial number is put exactly as returned, with no
                // empty-string substitution.
                paramMap.put("sn", identifier.getSn());
            }
        }
    }
}
