package com.vivo.httpdns.privacy;

import com.vivo.httpdns.Retained;

/**
 * Options that depend on the user's privacy consent. Until consent is given the SDK collects and
 * reports no identifiers.
 */
@Retained
public class PrivacyOptions {
    /**
     * False unless the builder sets it, so no consent is assumed by default.
     */
    private final boolean privacyAgreed;

    public PrivacyOptions(Builder builder) {
        this.privacyAgreed = builder.privacyAgreed;
    }

    public boolean isPrivacyAgreed() {
        return privacyAgreed;
    }

    @Retained
    public static class Builder {
        private boolean privacyAgreed;

        /**
         * Must be called with true before any identifier is collected.
         */
        public Builder setPrivacyAgreed(boolean isAgreement) {
            this.privacyAgreed = isAgreement;
            return this;
        }
    }
}
