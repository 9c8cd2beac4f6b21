// Stand-in for the ad SDK's configuration: keeps the values it is built with.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    private final String appId;
    private volatile String data;
    private final boolean useTextureView;
    private final boolean debug;
    private final boolean allowShowNotify;
    private final int[] directDownloadNetworkType;
    private final boolean supportMultiProcess;

    private TTAdConfig(Builder b) {
        this.appId = b.appId;
        this.data = b.data;
        this.useTextureView = b.useTextureView;
        this.debug = b.debug;
        this.allowShowNotify = b.allowShowNotify;
        this.directDownloadNetworkType = b.directDownloadNetworkType.clone();
        this.supportMultiProcess = b.supportMultiProcess;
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
        private boolean useTextureView;
        private boolean debug;
        private boolean allowShowNotify = true;
        private int[] directDownloadNetworkType = new int[0];
        private boolean supportMultiProcess;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            this.useTextureView = useTextureView;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder allowShowNotify(boolean allowShowNotify) {
            this.allowShowNotify = allowShowNotify;
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            this.directDownloadNetworkType = types == null ? new int[0] : types.clone();
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            this.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
