// Stand-in for the ad SDK's configuration: keeps the data it is built with; the other settings
// concern ad display, which this stand-in has none of.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    private volatile String data;

    private TTAdConfig(Builder b) {
        this.data = b.data;
    }

    public String getData() {
        return data;
    }

    void setData(String data) {
        this.data = data;
    }

    public static class Builder {
        private String data;

        public Builder appId(String appId) {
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
