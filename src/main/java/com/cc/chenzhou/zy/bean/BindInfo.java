package com.cc.chenzhou.zy.bean;

import java.util.List;

/**
 * A user's third-party bindings (data of thirdPartyAccount/getBindInfo).
 */
public class BindInfo {
    private List<BindInfoBean> result;

    public List<BindInfoBean> getResult() {
        return result;
    }
}
