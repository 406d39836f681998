/*
 * Validates login and registration input, showing a toast with the reason whenever a check fails.
 * One shared instance serves all callers, and its toasts use the context from the latest
 * getInstance call.
 */
package com.cc.chenzhou.zy.ui.utils;

import android.content.Context;
import android.text.TextUtils;

import core.eamp.cc.bases.utils.ToastManager;

import java.util.regex.Pattern;

/***
 * 描述：登录注册输入框验证
 */
public class InputCheckUtils {
    private static Context mContext;

    private static class Holder {
        private static InputCheckUtils INSTANCE = new InputCheckUtils();
    }

    public static InputCheckUtils getInstance(Context context) {
        // The context is stored in a static field on every call, so each toast uses whichever
        // caller came last.
        mContext = context;
        return InputCheckUtils.Holder.INSTANCE;
    }

    public boolean checkPhone(String phoneStr) {
        if (TextUtils.isEmpty(phoneStr)) {
            ToastManager.getInstance(mContext).showToast("手机号码不能为空");
            return false;
        } else if (phoneStr.length() != 11) {
            ToastManager.getInstance(mContext).showToast("请输入11位手机号码");
            return false;
        }
        return true;
    }

    public boolean checkPwd(String pswNew, String pswConfirm) {
        // Calling equals on pswConfirm means it must not be null. A null pswNew simply fails the
        // comparison.
        if (!pswConfirm.equals(pswNew)) {
            ToastManager.getInstance(mContext).showToast("两次输入密码不一致，请核对后重试");
            return false;
        }
        return true;
    }

    public boolean checkText(String fCheck, String text) {
        if (TextUtils.isEmpty(fCheck)) {
            ToastManager.getInstance(mContext).showToast(text + "不能为空");
            return false;
        }
        return true;
    }

    /**
     * Shows no toast, unlike the other checks. The whole string must be 6 to 12 letters, digits,
     * underscores or hyphens. "abc12" fails, "abc_123" passes, and null input throws.
     */
    public boolean checkRightPwd(String price) {
        Pattern pattern = Pattern.compile("[a-zA-Z0-9_-]{6,12}");
        return pattern.matcher(price).matches();
    }
}
