// Stand-in for the ad SDK's configuration: keeps the app id and the data it is built with; the
// other settings concern ad display, which this stand-in has none of.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    private final String appId;
    private volatile String data;

    private TTAdConfig(Builder b) {
        this.appId = b.appId;
        this.data = b.data;
    }

    public String getAppId() {
        return appId;
    }

    public String getData() {
        return data;
    }

    void setData(String data) {
        this.data = data;
    }

    public static class Builder {
        private String appId;
        private String data;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder allowShowNotify(boolean allowShowNotify) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
