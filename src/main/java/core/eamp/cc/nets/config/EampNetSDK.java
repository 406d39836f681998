package core.eamp.cc.nets.config;

/**
 * 主要用于初始化配置
 */
public class EampNetSDK {

    /**
     * 初始化配置EampNet
     * @param gateway_url   网关链接
     * @param c2_auth_url   C2权限验证链接
     * @param c2_auth_key   C2权限验证key
     * @param c2_secret_key C2权限验证密钥
     * @param redicht_url   回调链接
     * @param http_Server_url   http接口链接
     * @param https_url     https接口链接
     */
    public static void initEampNet(String gateway_url,
                                   String c2_auth_url,
                                   String c2_auth_key,
                                   String c2_secret_key,
                                   String redicht_url,
                                   String http_Server_url,
                                   String https_url
    ) {
        // Each argument overwrites a static NetLibConfig field, so calling this again replaces the
        // earlier values.
        NetLibConfig.GATEWAY_URI = gateway_url;
        NetLibConfig.C2_AUTH_URL = c2_auth_url;
        NetLibConfig.C2_AUTH_CLIENT_ID = c2_auth_key;
        // The auth key becomes the client id and the secret key becomes the client secret.
        NetLibConfig.C2_AUTH_CLIENT_SECRET = c2_secret_key;
        NetLibConfig.C2_REDICT_URI = redicht_url;
        // The parameters list http before https, but here https is assigned first.
        NetLibConfig.SERVER_PATH_HTTPS = https_url;
        NetLibConfig.SERVER_PATH_HTTP = http_Server_url;
    }

}
