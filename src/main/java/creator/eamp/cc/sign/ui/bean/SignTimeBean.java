/*
 * Wraps the two timestamps of the sign-in times response in a data object, following the JSON
 * nesting.
 */
package creator.eamp.cc.sign.ui.bean;

/**
 * GET /app/v1/signins/times 的回答：{"data":{"serverTime","lastSigninTime"}}，时间为毫秒
 */
public class SignTimeBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Primitive longs read 0 until set, so a missing value looks like the epoch.
         */
        private long serverTime;
        private long lastSigninTime;

        public long getServerTime() {
            return serverTime;
        }

        public long getLastSigninTime() {
            return lastSigninTime;
        }
    }
}
