/*
 * Implemented by the host and called by TakePhotoInvocationHandler before each proxied TakePhoto
 * method.
 */
package core.eamp.cc.bases.takephoto.permission;

import core.eamp.cc.bases.takephoto.model.InvokeParam;

/**
 * 宿主在每次 TakePhoto 调用前检查权限；WAIT 时宿主保存 invokeParam，等权限结果再继续
 */
public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
