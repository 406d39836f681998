// Stand-in for AndPermission 1.x's request screen (com.yanzhenjie.permission), because the served 1.x needs the pre-androidx support library, whose resources clash with androidx in aapt2 link.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;

/**
 * 透明的申请页：用 ActivityCompat 申请 AndPermission 交来的权限，把结果交回它，然后关闭。
 */
public class PermissionActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_ID = "id";

    private static final SparseArray<AndPermission> PENDING = new SparseArray<>();
    private static int nextId;

    static synchronized int register(AndPermission request) {
        PENDING.put(++nextId, request);
        return nextId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int id = getIntent().getIntExtra(EXTRA_ID, 0);
        AndPermission request;
        synchronized (PermissionActivity.class) {
            request = PENDING.get(id);
            PENDING.remove(id);
        }
        if (request != null) {
            request.onResult(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), grantResults);
        }
        finish();
    }
}
