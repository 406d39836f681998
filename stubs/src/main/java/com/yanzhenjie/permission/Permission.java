// Stand-in for AndPermission 1.x's Permission groups (com.yanzhenjie.permission), because the served 1.x needs the pre-androidx support library, whose resources clash with androidx in aapt2 link.
package com.yanzhenjie.permission;

import android.Manifest;

/**
 * 权限组。
 */
public final class Permission {

    public static final String[] CAMERA = {Manifest.permission.CAMERA};

    private Permission() {
    }
}
