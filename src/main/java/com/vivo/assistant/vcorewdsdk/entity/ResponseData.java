/*
 * Carries four result lists of CommandInfo, OriginInfo, ScreenInfo and ServiceInfo entries. Each
 * setter stores the given list reference as is, null included, and each getter returns that same
 * reference, so changes made through a returned list show up in this object.
 */
package com.vivo.assistant.vcorewdsdk.entity;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ResponseData {
    /**
     * All four lists start null; readers should expect null for any list never set.
     */
    private List<CommandInfo> commandInfoList;
    private List<OriginInfo> originInfoList;
    private List<ScreenInfo> screenInfoList;
    private List<ServiceInfo> serviceInfoList;

    public List<CommandInfo> getCommandInfoList() {
        return this.commandInfoList;
    }

    public List<OriginInfo> getOriginInfoList() {
        return this.originInfoList;
    }

    public List<ScreenInfo> getScreenInfoList() {
        return this.screenInfoList;
    }

    public List<ServiceInfo> getServiceInfoList() {
        return this.serviceInfoList;
    }

    public void setCommandInfoList(List<CommandInfo> commandInfoList) {
        this.commandInfoList = commandInfoList;
    }

    public void setOriginInfoList(List<OriginInfo> originInfoList) {
        this.originInfoList = originInfoList;
    }

    public void setScreenInfoList(List<ScreenInfo> screenInfoList) {
        this.screenInfoList = screenInfoList;
    }

    public void setServiceInfoList(List<ServiceInfo> serviceInfoList) {
        this.serviceInfoList = serviceInfoList;
    }
}
