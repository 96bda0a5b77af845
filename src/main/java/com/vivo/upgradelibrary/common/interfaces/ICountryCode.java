package com.vivo.upgradelibrary.common.interfaces;

/**
 * 海外国家码提供器，接入方通过 VivoUpgradeClient.setCountryCode 传入
 */
public interface ICountryCode {

    /**
     * Three separate sources; this interface does not rank them.
     */
    String networkCountryCode();

    String simCountryCode();

    String userCountryCode();
}
