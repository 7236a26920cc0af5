// Stand-in for the mediation SDK (xyz.calretra.amps); not the real SDK.
package xyz.calretra.amps.common;

public class AMPSErrorCode {
    public enum ChannelErrorEnum {
        CHANNEL_ERROR_AD_IS_NULL("2001", "ad is null");

        private final String code;
        private final String msg;

        ChannelErrorEnum(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public String getErrorCode() {
            return code;
        }

        public String getErrorMsg() {
            return msg;
        }
    }
}
