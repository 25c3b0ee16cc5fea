// Stand-in for an ad SDK's setup options: only the app id and name are kept. Not the real SDK.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    final String appId;
    final String appName;

    private TTAdConfig(String appId, String appName) {
        this.appId = appId;
        this.appName = appName;
    }

    public static class Builder {
        private String mAppId;
        private String mAppName;

        public Builder appId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder appName(String appName) {
            mAppName = appName;
            return this;
        }

        /**
         * No effect here: nothing is played.
         */
        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        /**
         * No effect here: no landing pages are opened.
         */
        public Builder titleBarTheme(int theme) {
            return this;
        }

        /**
         * No effect here: everything runs in the calling process.
         */
        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        /**
         * No effect here: nothing is downloaded.
         */
        public Builder directDownloadNetworkType(int... networkTypes) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(mAppId, mAppName);
        }
    }
}
