/*
 * Stand-in for the CSJ (Pangle) ad SDK's TTAdConfig, which can't be had: the settings are ignored.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        /**
         * Returns an empty config, whereas the SDK's builder keeps the app id and flags for init.
         */
        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
