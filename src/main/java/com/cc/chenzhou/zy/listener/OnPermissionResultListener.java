/*
 * Declares a single no-argument callback that a caller runs to report a permission result.
 */
package com.cc.chenzhou.zy.listener;

public interface OnPermissionResultListener {
    void onResult();


}
