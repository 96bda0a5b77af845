/*
 * Builds the server addresses the library calls: a DNS-resolved IP list for domestic devices, the
 * upgrade-check URL and the report URL. Both URLs depend on SdkConfig.getAppType and, for overseas
 * types, on the country code, with host names stored as Base64 text and decoded when used. Most
 * branches pass the decoded host as the fallback to DomainHelper.getDomain under a per-purpose
 * key. Each URL is computed on the first call and kept in a field of this instance, so later
 * changes to the country code or stored domains do not affect it.
 */
package com.vivo.upgradelibrary.normal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.upgrade.library.common.SdkConfig;
import com.vivo.upgradelibrary.common.domain.DomainHelper;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.api.UrlProvider;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;
import com.vivo.upgradelibrary.normal.httpdns.HttpDnsClient;

import java.util.List;

public final class UrlPathProvider implements UrlProvider {

    /**
     * Null until the first getUpgradeUrl call, then reused for the life of this instance.
     */
    private String upgradeUrl;
    /**
     * Null until the first getReportUrl call, then reused for the life of this instance.
     */
    private String reportUrl;

    @Override
    public List<String> getServerUrls() {
        // Overseas devices get null rather than an empty list, so callers must handle null.
        if (DeviceRegionUtils.isOverseas()) {
            return null;
        }
        // This encoded host is the same literal used as the domestic fallback in getUpgradeUrl.
        return HttpDnsClient.resolveIps(new String(Base64.decode("YXBwdXBncmFkZS52aXZvLmNvbS5jbg==", 0)));
    }

    @Override
    public String getUpgradeUrl(Context context) {
        String domain;
        String path = "";

        // The context and country code are only consulted on the first call; later calls return
        // the cached string.
        if (TextUtils.isEmpty(upgradeUrl)) {
            String countryCode = DeviceRegionUtils.getCountryCode();
            DomainHelper domainHelper = new DomainHelper(context);

            switch (SdkConfig.getAppType()) {
                case DOMESTIC:
                    // Chosen: a host stored under the EX key replaces the domestic host too.
                    domain = domainHelper.getDomain("appupgrade_checkupgrade_key",
                            new String(Base64.decode("YXBwdXBncmFkZS52aXZvLmNvbS5jbg==", 0)), "com.vivo.upgradelibrary");
                    path = "/appSelfUpgrade";
                    break;
                case EX: {
                    LogUtils.i("NoUiUrlPathImpl", "current country code: " + countryCode);
                    String selfUpgradeDomain;
                    // "IN" and "RU" each select a dedicated host; any other code, including null,
                    // falls to the third.
                    if ("IN".equals(countryCode)) {
                        selfUpgradeDomain = new String(Base64.decode("ZXhhcHB1cGdyYWRlLnZpdm9nbG9iYWwuY29t", 0));
                    } else if ("RU".equals(countryCode)) {
                        selfUpgradeDomain = new String(Base64.decode("cnUtZXhhcHB1cGdyYWRlLnZpdm9nbG9iYWwuY29t", 0));
                    } else {
                        selfUpgradeDomain = new String(Base64.decode("YXNpYS1leGFwcHVwZ3JhZGUudml2b2dsb2JhbC5jb20=", 0));
                    }

                    path = "/appSelfUpgrade";
                    LogUtils.i("NoUiUrlPathImpl", "before domain helper, self upgrade domain: " + selfUpgradeDomain);
                    domain = domainHelper.getDomain("appupgrade_checkupgrade_key", selfUpgradeDomain, "com.vivo.upgradelibrary");
                    LogUtils.i("NoUiUrlPathImpl", "after domain helper, self upgrade domain: " + domain);
                    break;
                }
                // This type skips DomainHelper, so its host can never be overridden.
                case DOMESTIC_OPEN:
                    path = "/openapi/checkUpgrade";
                    domain = new String(Base64.decode("YXBwdXBncmFkZWNwLnZpdm8uY29tLmNu", 0));
                    break;
                case EX_OPEN:
                    path = "/openapi/checkUpgrade";
                    // Open types use their own key and a different third argument from the
                    // DOMESTIC and EX branches.
                    domain = domainHelper.getDomain("appupgrade_checkupgrade_key_open",
                            "IN".equals(countryCode) ?
                                    new String(Base64.decode("ZXhhcHB1cGdyYWRlY3Audml2b2dsb2JhbC5jb20=", 0)) :
                                    "RU".equals(countryCode) ? new String(Base64.decode("cnUtZXhhcHB1cGdyYWRlY3Audml2b2dsb2JhbC5jb20=", 0)) :
                                            new String(Base64.decode("YXNpYS1leGFwcHVwZ3JhZGVjcC52aXZvZ2xvYmFsLmNvbQ==", 0)),
                            "com.vivo.upgrade.library");
                    break;
                default:
                    domain = "";
            }
            upgradeUrl = "https://" + domain + path;
        }

        return upgradeUrl;
    }

    @Override
    public String getReportUrl(Context context) {
        if (TextUtils.isEmpty(reportUrl)) {
            String domain;
            // Every type shares this path; only the host varies by branch.
            String path = "/userOperationLog";
            String countryCode = DeviceRegionUtils.getCountryCode();
            DomainHelper domainHelper = new DomainHelper(context);

            switch (SdkConfig.getAppType()) {
                case DOMESTIC:
                    domain = domainHelper.getDomain("appupgrade_report_key",
                            new String(Base64.decode("c3RhcHB1cGdyYWRlLnZpdm8uY29tLmNu", 0)), "com.vivo.upgradelibrary");
                    break;
                case EX: {
                    LogUtils.i("NoUiUrlPathImpl", "current country code: " + countryCode);
                    String selfUpgradeDomain;
                    if ("IN".equals(countryCode)) {
                        selfUpgradeDomain = new String(Base64.decode("c3QtZXhhcHB1cGdyYWRlLnZpdm9nbG9iYWwuY29t", 0));
                    } else if ("RU".equals(countryCode)) {
                        selfUpgradeDomain = new String(Base64.decode("cnUtc3QtZXhhcHB1cGdyYWRlLnZpdm9nbG9iYWwuY29t", 0));
                    } else {
                        selfUpgradeDomain = new String(Base64.decode("YXNpYS1zdC1leGFwcHVwZ3JhZGUudml2b2dsb2JhbC5jb20=", 0));
                    }

                    LogUtils.i("NoUiUrlPathImpl", "before domain helper, self upgrade domain: " + selfUpgradeDomain);
                    domain = domainHelper.getDomain("appupgrade_report_key", selfUpgradeDomain, "com.vivo.upgradelibrary");
                    LogUtils.i("NoUiUrlPathImpl", "after domain helper, self upgrade domain: " + domain);
                    break;
                }
                case DOMESTIC_OPEN:
                    // A fixed host with no DomainHelper lookup, mirroring the upgrade URL for this
                    // type.
                    domain = new String(Base64.decode("c3RhcHB1cGdyYWRlY3Audml2by5jb20uY24=", 0));
                    break;
                case EX_OPEN:
                    domain = domainHelper.getDomain("appupgrade_report_key_open",
                            "IN".equals(countryCode) ?
                                    new String(Base64.decode("c3QtZXhhcHB1cGdyYWRlY3Audml2b2dsb2JhbC5jb20=", 0)) :
                                    "RU".equals(countryCode) ? new String(Base64.decode("cnUtc3QtZXhhcHB1cGdyYWRlY3Audml2b2dsb2JhbC5jb20=", 0)) :
                                            new String(Base64.decode("YXNpYS1zdC1leGFwcHVwZ3JhZGVjcC52aXZvZ2xvYmFsLmNvbQ==", 0)),
                            "com.vivo.upgrade.library");
                    break;
                default:
                    domain = "";
            }
            reportUrl = "https://" + domain + path;
        }


        return reportUrl;
    }

}
