// Stand-in for AndPermission 1.x (com.yanzhenjie.permission), because the served 1.x needs the pre-androidx support library, whose resources clash with androidx in aapt2 link.
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * AndPermission.with(context).permission(...).callback(listener).start()：权限都已授予时直接调
 * onSucceed；否则由 PermissionActivity 用 ActivityCompat 申请，按结果调 onSucceed 或 onFailed。
 */
public class AndPermission {

    /**
     * Every callback here gets 0 as its request code, whereas AndPermission 1.x passes the code
     * given to its requestCode builder call.
     */
    private static final int REQUEST_CODE = 0;

    private final Context context;
    private String[] permissions = new String[0];
    private PermissionListener listener;

    private AndPermission(Context context) {
        this.context = context;
    }

    public static AndPermission with(Context context) {
        return new AndPermission(context);
    }

    public AndPermission permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public AndPermission callback(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onSucceed(REQUEST_CODE, Arrays.asList(permissions));
            return;
        }
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions)
                .putExtra(PermissionActivity.EXTRA_ID, PermissionActivity.register(this));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 申请结果（PermissionActivity 调用）。
     */
    void onResult(String[] requested, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < requested.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(requested[i]);
            } else {
                denied.add(requested[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onSucceed(REQUEST_CODE, granted);
        } else {
            listener.onFailed(REQUEST_CODE, denied);
        }
    }
}
