// Stand-in for Pangle's SDK configuration (not served): the stand-in SDK needs none of its values.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    public static class Builder {
        /**
         * Every setter here ignores its value; Pangle's builder keeps them for the SDK's
         * initialization.
         */
        public Builder appId(String appId) {
            return this;
        }

        public Builder setChildDirected(int value) {
            return this;
        }

        public Builder setGDPRConsent(int value) {
            return this;
        }

        public Builder setDoNotSell(int value) {
            return this;
        }

        public Builder appIcon(int resId) {
            return this;
        }

        public Builder debugLog(boolean value) {
            return this;
        }

        public Builder supportMultiProcess(boolean value) {
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig();
        }
    }
}
