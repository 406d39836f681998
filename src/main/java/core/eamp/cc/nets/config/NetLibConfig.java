/*
 * Every value starts as empty text, so a read made before setup gets "" rather than null.
 */
package core.eamp.cc.nets.config;

/**
 * The network settings, written by EampNetSDK.initEampNet.
 */
public class NetLibConfig {
    public static String GATEWAY_URI = "";
    public static String C2_AUTH_URL = "";
    public static String C2_AUTH_CLIENT_ID = "";
    public static String C2_AUTH_CLIENT_SECRET = "";
    public static String C2_REDICT_URI = "";
    public static String SERVER_PATH_HTTPS = "";
    public static String SERVER_PATH_HTTP = "";
}
