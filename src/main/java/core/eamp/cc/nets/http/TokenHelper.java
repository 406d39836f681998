package core.eamp.cc.nets.http;

import core.eamp.cc.bases.application.BaseApplication;
import core.eamp.cc.nets.c2.C2AuthUtils;

/**
 * Renews the access token when the server refused it. C2AuthUtils stores the new tokens and
 * broadcasts the outcome.
 */
public class TokenHelper {
    private static final TokenHelper INSTANCE = new TokenHelper();

    public static TokenHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @param callName the call that was refused, or null
     */
    public void loginRefreshToken(String callName) {
        C2AuthUtils.getInstance(BaseApplication.getInstance()).c2UpdateToken(null);
    }
}
