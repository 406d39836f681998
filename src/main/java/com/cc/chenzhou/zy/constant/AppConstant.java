/*
 * Holds app-wide string constants for a contact-picker refresh broadcast action and intent keys,
 * extending the shared Constant class.
 */
package com.cc.chenzhou.zy.constant;

import core.eamp.cc.bases.constant.Constant;

/**
 * 主要用于存储app全局使用的变量
 *
 */
public class AppConstant extends Constant {

    // (广播)刷新选人器
    public static final String EAMP_BROADCAST_REFRESH_CONTACT_OK = "EAMP_BROADCAST_REFRESH_CONTACT_OK";

    public static final String INTENT_STRING_KEY_CODE = "CODE";

    public static final String OPEN_FIRST = "OPEN_FIRST";

}
