package com.vivo.aisdk.scenesys.base;

/**
 * @desc 对外API 的父接口
 */
public interface InvokeApi {

    /**
     * Id used to route requests to a service module; see SceneSysConstant.ModuleId.
     */
    int getModuleId();
}
