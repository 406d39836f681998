// Stand-in for AndPermission 1.x's PermissionListener (com.yanzhenjie.permission), because the served 1.x needs the pre-androidx support library, whose resources clash with androidx in aapt2 link.
package com.yanzhenjie.permission;

import java.util.List;

/**
 * 权限申请结果：全部授予调 onSucceed，否则调 onFailed（带被拒绝的权限）。
 */
public interface PermissionListener {

    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
