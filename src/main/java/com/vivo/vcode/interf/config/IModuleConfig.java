package com.vivo.vcode.interf.config;

import androidx.annotation.Keep;

import java.util.List;

/**
 * 模块配置查询接口，ModuleConfigUtil 在工作线程上调用
 */
@Keep
public interface IModuleConfig {

    /**
     * @return 已下发配置的模块名
     */
    List<String> getPermittedApps();

    /**
     * @param moduleId 模块 id
     * @return 该模块配置中允许上报的事件 id
     */
    List<String> getPermittedEventIds(String moduleId);

    /**
     * @param moduleId 模块 id
     * @return true：有模块配置 或者 moduleId非法；false：无模块配置
     */
    boolean hasUpdatedConfigOrIllegal(String moduleId);
}
