/*
 * Provides the global configuration object. It adds nothing to PrivacyOptions except a Builder
 * whose build and setPrivacyAgreed return this subtype, so chained calls keep the narrower type.
 */
package com.vivo.httpdns;

import com.vivo.httpdns.privacy.PrivacyOptions;

/**
 * 全局配置，可以理解成全局变量
 */
@Retained public class GlobalConfig extends PrivacyOptions {

    public GlobalConfig(Builder builder) {
        super(builder);
    }

    @Retained
    public static final class Builder extends PrivacyOptions.Builder {

        public GlobalConfig build() {
            return new GlobalConfig(this);
        }

        @Override
        public Builder setPrivacyAgreed(boolean isAgreement) {
            return (Builder) super.setPrivacyAgreed(isAgreement);
        }
    }
}
