/*
 * Wraps a TakePhoto in a java.lang.reflect.Proxy so that each call first asks the InvokeListener
 * for a permission type. bind must be called before use, and the host should call the object it
 * returns rather than the wrapped implementation.
 */
package core.eamp.cc.bases.takephoto.permission;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import core.eamp.cc.bases.takephoto.model.InvokeParam;

/**
 * 代理 TakePhoto：每次调用先经过 InvokeListener.invoke；权限在等待（WAIT）或被拒（DENIED）时不执行
 */
public class TakePhotoInvocationHandler implements InvocationHandler {
    private final InvokeListener listener;
    private Object delegate;

    private TakePhotoInvocationHandler(InvokeListener listener) {
        this.listener = listener;
    }

    public static TakePhotoInvocationHandler of(InvokeListener listener) {
        return new TakePhotoInvocationHandler(listener);
    }

    /**
     * @return 实现 delegate 所有接口的代理
     */
    public Object bind(Object delegate) {
        this.delegate = delegate;
        // The proxy implements only interfaces declared directly on the delegate's class; for
        // TakePhotoImpl that is TakePhoto.
        return Proxy.newProxyInstance(delegate.getClass().getClassLoader(), delegate.getClass().getInterfaces(), this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        PermissionManager.TPermissionType type = listener.invoke(new InvokeParam(proxy, method, args));
        // A blocked call returns null, which for TakePhoto's void methods means it simply does not
        // happen.
        if (PermissionManager.TPermissionType.WAIT.equals(type) || PermissionManager.TPermissionType.DENIED.equals(type)) {
            return null;
        }
        try {
            return method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so callers see the delegate's own exception.
            throw e.getCause();
        }
    }
}
