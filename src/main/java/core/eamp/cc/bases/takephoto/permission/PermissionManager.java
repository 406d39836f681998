/*
 * Decides runtime permissions for TakePhoto calls and finishes those calls once the user answers.
 * The host's InvokeListener calls checkPermission before each proxied call. When the answer is
 * WAIT, the host keeps the InvokeParam and forwards its onRequestPermissionsResult here. It then
 * passes the resulting type and that InvokeParam to handlePermissionsResult, which replays the
 * call or reports failure.
 */
package core.eamp.cc.bases.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import core.eamp.cc.bases.takephoto.app.TakePhoto;
import core.eamp.cc.bases.takephoto.model.InvokeParam;
import core.eamp.cc.bases.takephoto.model.TContextWrap;
import core.eamp.cc.bases.utils.ToastManager;

/**
 * TakePhoto 的运行时权限：拍照要相机权限；图库由系统选择器提供，不要权限
 */
public class PermissionManager {
    /**
     * Lets onRequestPermissionsResult tell this class's request apart from the host's other
     * permission requests.
     */
    public static final int TC_REQUEST_PERMISSIONS = 7010;

    public enum TPermissionType {
        /**
         * The proxy blocks a call only on WAIT or DENIED; NOT_NEED and GRANTED let it run at once.
         */
        GRANTED, DENIED, WAIT, NOT_NEED
    }

    /**
     * Asks for the missing permissions of the method (through the fragment when there is one, so
     * the answer reaches it) and then answers WAIT.
     */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        // Only camera capture needs a permission; every other method, including the gallery picks
        // and the lifecycle calls, gets NOT_NEED.
        if (!"onPickFromCapture".equals(method.getName())) {
            return TPermissionType.NOT_NEED;
        }
        List<String> missing = new ArrayList<>();
        // Collects each listed permission not yet granted; with only CAMERA listed, missing ends
        // up empty or holding CAMERA.
        for (String permission : new String[]{Manifest.permission.CAMERA}) {
            if (ContextCompat.checkSelfPermission(contextWrap.getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return TPermissionType.GRANTED;
        }
        String[] permissions = missing.toArray(new String[0]);
        if (contextWrap.getFragment() != null) {
            contextWrap.getFragment().requestPermissions(permissions, TC_REQUEST_PERMISSIONS);
        } else {
            ActivityCompat.requestPermissions(contextWrap.getActivity(), permissions, TC_REQUEST_PERMISSIONS);
        }
        return TPermissionType.WAIT;
    }

    /**
     * @return GRANTED or DENIED for TakePhoto's own request, NOT_NEED for any other request code
     */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != TC_REQUEST_PERMISSIONS) {
            return TPermissionType.NOT_NEED;
        }
        // Android delivers empty result arrays when the request is interrupted, and that counts as
        // a denial.
        if (grantResults == null || grantResults.length == 0) {
            return TPermissionType.DENIED;
        }
        // A single entry that is not granted makes the whole result DENIED.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return TPermissionType.GRANTED;
    }

    /**
     * GRANTED: the waiting call runs again; DENIED: a toast and takeFail.
     */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam, TakePhoto.TakeResultListener listener) {
        // NOT_NEED and WAIT do nothing here.
        if (TPermissionType.GRANTED.equals(type)) {
            if (invokeParam != null) {
                try {
                    // Invoking on the proxy rather than the implementation runs checkPermission
                    // again; it now returns GRANTED, so the call goes through.
                    invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A replayed call that throws is reported as a failure with a null result.
                    listener.takeFail(null, "操作失败");
                }
            }
        } else if (TPermissionType.DENIED.equals(type)) {
            String msg = "没有相机权限，无法拍照";
            if (activity != null) {
                ToastManager.getInstance(activity).showToast(msg);
            }
            listener.takeFail(null, msg);
        }
    }
}
