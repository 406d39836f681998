package core.eamp.cc.nets.c2;

import java.util.Map;

/**
 * The answer of a C2AuthUtils call, on the main thread.
 */
public interface ReqCallBack {
    void onReqSuccess(Map result);

    void onReqFailed(String errorMsg);
}
