/* Stand-in for the short-drama SDK (not served here), found by DramaBridge through reflection: start config and its builder. */
package com.bytedance.sdk.djx;

public class DJXSdkConfig {
    public boolean debug;
    public boolean personalRecommend;
    public boolean canUsePhoneState;
    public boolean canUseWriteExternal;
    public boolean canUseLocation;

    public static class Builder {
        private final DJXSdkConfig config = new DJXSdkConfig();

        public Builder debug(boolean value) {
            config.debug = value;
            return this;
        }

        public Builder personalRecommend(boolean value) {
            config.personalRecommend = value;
            return this;
        }

        public Builder canUsePhoneState(boolean value) {
            config.canUsePhoneState = value;
            return this;
        }

        public Builder canUseWriteExternal(boolean value) {
            config.canUseWriteExternal = value;
            return this;
        }

        public Builder canUseLocation(boolean value) {
            config.canUseLocation = value;
            return this;
        }

        public DJXSdkConfig build() {
            return config;
        }
    }
}
